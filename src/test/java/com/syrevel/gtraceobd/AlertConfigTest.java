/*
 * Feeds raw adapter replies as ASCII bytes to AlertConfig.parseResponse and checks the static
 * fields it fills. setUp resets those statics first, so values from one test cannot leak into the
 * next.
 */
package com.syrevel.gtraceobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parser rules the OBD session rests on. */
@RunWith(RobolectricTestRunner.class)
public class AlertConfigTest {

    @Before
    public void setUp() throws Exception {
        ObdTestSupport.resetStatics();
    }

    private static boolean parse(String reply) {
        return AlertConfig.parseResponse(reply.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void multiFrameReplyIsJoinedInOrder() {
        // The lines after the length line are joined in frame index order, and the joined bytes
        // must equal the VIN asserted below.
        assertTrue(parse("014\r0: 49 02 01 39 42 57\r1: 5A 5A 5A 33 37 37 56\r2: 54 30 30 34 32 35 31\r\r>"));
        assertEquals("9BWZZZ377VT004251", AlertConfig.vinNumber);
    }

    @Test
    public void noDataClearsTheValueItAnswers() {
        AlertConfig.initPhase = 2;
        AlertConfig.initStep = 3;
        AlertConfig.speedRaw = 50;
        AlertConfig.engineRpmRaw = 900;

        assertTrue(parse("NO DATA\r\r>"));
        assertEquals(0f, AlertConfig.speedRaw, 0f);
        assertEquals(900f, AlertConfig.engineRpmRaw, 0f);

        // At step 4 the same NO DATA reply empties both the stored code text and the array.
        AlertConfig.initStep = 4;
        AlertConfig.storedDtcs = "P0171 P0420 ";
        AlertConfig.storedDtcList = new String[]{"P0171", "P0420"};
        assertTrue(parse("NO DATA\r\r>"));
        assertEquals("", AlertConfig.storedDtcs);
        assertEquals(0, AlertConfig.storedDtcList.length);
    }

    @Test
    public void readingsKeepTheirScale() {
        // PID 14's first byte 0xA0 is 160, and 160 / 200 gives 0.8 V. PID 2D with 0x80 = 128 gives
        // 128 × 100 / 128 − 100 = 0.
        assertTrue(parse("41 14 A0 80\r\r>"));
        assertEquals(0.8f, AlertConfig.o2Bank1Sensor1Voltage, 0.001f);
        assertTrue(parse("41 2D 80\r\r>"));
        assertEquals(0f, AlertConfig.egrError, 0f);
    }

    @Test
    public void distanceUsesTheAverageOfTheLastTwoSpeeds() {
        AlertConfig.speedRaw = 40;
        AlertConfig.lastTimestamp2 = System.currentTimeMillis() - 2000;
        // 0x3C is 60 km/h. Averaged with the previous 40 that gives 50 km/h, about 13.9 m/s, which
        // over the 2 s since lastTimestamp2 is about 27.8 m.
        assertTrue(parse("41 0D 3C\r\r>"));
        assertEquals(27.8, AlertConfig.distanceMetres, 0.3);
    }

    @Test
    public void rangeBitmapBeyondSixtyOpensTheNextRange() {
        // The last bit of the PID 60 bitmap marks PID 0x80, so the next range query asks for 01
        // 80.
        assertTrue(parse("41 60 00 00 00 01\r\r>"));
        assertTrue(AlertConfig.isPidSupported(0x80));
        AlertConfig.initPhase = 3;
        AlertConfig.initStep = 4;
        assertEquals("01 80\r", AlertConfig.nextCommand());
    }

    @Test
    public void troubleCodesAreDecodedByTheirLetter() {
        // Each byte pair after the count is one code, and the top two bits of its first byte pick
        // the letter: 00 P, 01 C, 10 B, 11 U. Every code is followed by a space.
        assertTrue(parse("43 04 01 33 41 23 81 00 C1 55\r\r>"));
        assertEquals("P0133 C0123 B0100 U0155 ", AlertConfig.storedDtcs);
        assertEquals(4, AlertConfig.storedDtcList.length);
    }
}
