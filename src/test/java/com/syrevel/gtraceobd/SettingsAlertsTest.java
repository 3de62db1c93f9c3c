/*
 * Checks the settings screen's validation and saving, and the speed alert built on it. Saved
 * limits are copied into AlertConfig. With a running car set on ObdAdapterShadow and the dashboard
 * connected, going over the limit plays a tone, speaks a message and is counted. ReleasedTones
 * replaces ToneGenerator.release with a counter so the tests can see the generator being released.
 * Each test runs inside the reset rule.
 */
package com.syrevel.gtraceobd;

import static com.syrevel.gtraceobd.ObdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.bluetooth.SpeechManager;
import obd.ObdAdapterShadow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ObdAdapterShadow.class, SettingsAlertsTest.ReleasedTones.class})
public class SettingsAlertsTest {

    /** Counts the tone generators the app releases. */
    @Implements(ToneGenerator.class)
    public static class ReleasedTones extends ShadowToneGenerator {
        /**
         * Static and shared by every test in the JVM; the reset rule does not touch it.
         */
        static final AtomicInteger released = new AtomicInteger();

        @Implementation
        protected void release() {
            released.incrementAndGet();
        }
    }

    @Rule
    public final TestRule reset = ObdTestSupport.resetRule();

    /** Opens the settings, types the speed limit and picks its sound, then presses OK. */
    private static ActivitySettings saveSpeedAlert(String limit, int sound, String message) {
        // setup() loads the stored or default values before the three fields are overwritten.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ((EditText) settings.findViewById(R.id.m_edtSpeedAlert)).setText(limit);
        ((Spinner) settings.findViewById(R.id.m_spnSpeedAlertSound)).setSelection(sound);
        ((EditText) settings.findViewById(R.id.m_edtSpeedAlertMessage)).setText(message);
        // Idling delivers the spinner's selection before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.m_btnOk).performClick();
        return settings;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void savingValidSettingsSetsWhatThePollerReads() {
        ActivitySettings settings = saveSpeedAlert("80", 3, "Velocidade máxima");

        assertEquals("80", prefs(settings).getString("max_speed", ""));
        assertEquals(3, prefs(settings).getInt("max_speed_beep", 0));
        // Only the speed fields were typed. The other limits hold their defaults: RPM 4000, and
        // voltage between 11 and 14.5.
        assertEquals(80f, AlertConfig.speedLimit, 0f);
        assertEquals(3, AlertConfig.speedAlertType);
        assertEquals(4000f, AlertConfig.rpmLimit, 0f);
        assertEquals(11.0, AlertConfig.minVoltage, 0);
        assertEquals(14.5, AlertConfig.maxVoltage, 0);
        assertEquals(0.0, AlertConfig.maxRpm, 0);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityOBDDashboard.class.getName(), next.getComponent().getClassName());
        // OK reopens the dashboard with RECONFIG and finishes the settings screen.
        assertEquals("RECONFIG", next.getStringExtra("OPTION"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void invalidFieldShowsItsErrorAndSavesNothing() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        EditText rpm = settings.findViewById(R.id.m_edtRPMAlert);
        // A nonzero 50 is rejected, so nothing is saved and the screen stays open.
        rpm.setText("50");
        settings.findViewById(R.id.m_btnOk).performClick();

        assertEquals("RPM inválido! Valor 0 desativa alerta.", rpm.getError().toString());
        assertFalse(prefs(settings).contains("max_rpm"));
        assertFalse(settings.isFinishing());

        EditText speed = settings.findViewById(R.id.m_edtSpeedAlert);
        // 99999999999 is above Integer.MAX_VALUE and gets the speed field's error.
        speed.setText("99999999999");
        settings.findViewById(R.id.m_btnOk).performClick();
        assertEquals("Velocidade inválida! Valor 0 desativa alerta.", speed.getError().toString());
    }

    @Test
    public void malformedStoredNumberFallsBackToItsDefaultAndTheRestLoads() {
        // A non-numeric stored max_rpm falls back to 4000 while max_temp still loads as 90.
        // Message fields that were never saved show their default text.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("max_rpm", "abc").putString("max_temp", "90").commit();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();

        assertEquals("4000", ((EditText) settings.findViewById(R.id.m_edtRPMAlert)).getText().toString());
        assertEquals("90", ((EditText) settings.findViewById(R.id.m_edtTemperatureAlert)).getText().toString());
        assertEquals("Tempo de direção máxima", ((EditText) settings.findViewById(R.id.m_edtDirectionAlertMessage)).getText().toString());
        assertEquals("Tempo parado máximo", ((EditText) settings.findViewById(R.id.m_edtStoppedAlertMessage)).getText().toString());
    }

    @Test
    public void speedAboveTheSavedLimitPlaysTheChosenTone() throws Exception {
        runningCar();
        saveSpeedAlert("60", 3, "Velocidade máxima");
        connectDashboard();

        waitFor("the alert tone", () -> !ShadowToneGenerator.getPlayedTones().isEmpty());
        // runningCar's speed of 72 is above the saved limit of 60. Sound choice 3 plays tone type
        // 97.
        assertEquals(97, ShadowToneGenerator.getPlayedTones().get(0).type());
        waitFor("the tone generator to be released", () -> ReleasedTones.released.get() > 0);
    }

    @Test
    public void speedAboveTheSavedLimitSpeaksTheSavedMessage() throws Exception {
        runningCar();
        // Marks Portuguese (Brazil) as available to the shadow speech engine.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "br"));
        saveSpeedAlert("60", 11, "Reduza a velocidade");
        connectDashboard();

        // SpeechManager keeps its TextToSpeech in a private static field that stays null until the
        // engine is created. The test reads it and calls onInit with SUCCESS itself, so the engine
        // counts as ready.
        Field engine = SpeechManager.class.getDeclaredField("tts");
        engine.setAccessible(true);
        waitFor("the speech engine", () -> engineOf(engine) != null);
        TextToSpeech tts = engineOf(engine);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor("the spoken message", () -> "Reduza a velocidade".equals(shadowOf(tts).getLastSpokenText()));
    }

    // Wraps the checked reflection exception so the read can be used inside a BooleanSupplier.
    private static TextToSpeech engineOf(Field engine) {
        try {
            return (TextToSpeech) engine.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void speedAlertCountsOnceRepeatsAfterTenSecondsAndClearsUnderTheLimit() throws Exception {
        runningCar();
        saveSpeedAlert("60", 0, "Velocidade máxima");
        connectDashboard();
        waitFor("the first alert", () -> AlertConfig.speedAlertCount == 1);
        // speedAlertTime holds the moment the first alert fired.
        long first = AlertConfig.speedAlertTime;

        // Five or more further commands show that polling went on over the limit without moving
        // the alert time.
        int sent = ObdAdapterShadow.commands.size();
        waitFor("more replies", () -> ObdAdapterShadow.commands.size() > sent + 5);
        assertEquals(first, AlertConfig.speedAlertTime);

        // Eleven seconds of looper time pass the ten-second repeat window. The repeat refreshes
        // the time but does not add to the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor("the repeat", () -> AlertConfig.speedAlertTime > first);
        assertEquals(1, AlertConfig.speedAlertCount);

        // Dropping below 60 clears speedAlertActive, so rising above it again counts a new alert,
        // making the total 2.
        ObdAdapterShadow.speed = 40;
        waitFor("the alert to clear", () -> AlertConfig.speedAlertActive == 0);
        ObdAdapterShadow.speed = 75;
        waitFor("the second alert", () -> AlertConfig.speedAlertCount == 2);
    }
}
