/*
 * Robolectric tests of a full OBD session against ObdAdapterShadow. They cover readings reaching
 * the dashboard and preferences, the worker looper, saving a trip when the engine stops, and the
 * readings screen listing only supported PIDs. Results arrive asynchronously, so each test waits
 * with waitFor.
 */
package com.syrevel.gtraceobd;

import static com.syrevel.gtraceobd.ObdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import app.bluetooth.LooperThread;
import app.bluetooth.PidReading;
import app.bluetooth.Trip;
import app.bluetooth.TripDatabase;

import obd.ObdAdapterShadow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObdAdapterShadow.class)
public class ObdSessionTest {

    @Rule
    public final TestRule reset = ObdTestSupport.resetRule();

    @Test
    public void dashboardShowsReadingsAfterConnect() throws Exception {
        runningCar();
        ActivityOBDDashboard dashboard = connectDashboard();
        // Only the oil reading is waited for, so the other values must already be shown by the
        // time it appears.
        waitFor("the oil reading", () -> dashboard.lblInfoBox02Data.getText().toString().equals("101 °C"));

        assertEquals(72f, dashboard.dmdSpeedRPM.getCurrentSpeed(), 0f);
        assertEquals(2100f, dashboard.dmdSpeedRPM.getCurrentRPM(), 0f);
        assertEquals("92 °C", dashboard.lblInfoBox04Data.getText().toString());
        assertEquals("60%", dashboard.lblInfoBox05Data.getText().toString());
        SharedPreferences prefs = dashboard.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
        // The latest RPM and speed are kept in shared preferences as strings.
        assertEquals("2100", prefs.getString("can_rpm", ""));
        assertEquals("72", prefs.getString("can_speed", ""));
    }

    @Test
    public void connectionLooperIsTheWorkersOwn() throws Exception {
        LooperThread worker = new LooperThread();
        worker.start();
        // acquire blocks until the worker releases ready, so workerHandler is read only after
        // that.
        worker.ready.acquire();
        assertSame(worker.workerHandler.getLooper(), worker.getLooper());
        // Quitting the looper lets the worker thread end after the test.
        worker.getLooper().quit();
    }

    @Test
    public void tripIsSavedWhenTheEngineStops() throws Exception {
        runningCar();
        ActivityOBDDashboard dashboard = connectDashboard();
        waitFor("the trip to open", () -> AlertConfig.startTime > 0 && AlertConfig.maxSpeed == 72);

        // Dropping voltage to 12.1 and RPM and speed to zero counts as the engine stopping. One
        // trip row is then written, and startTime returns to 0.
        ObdAdapterShadow.voltage = 12.1;
        ObdAdapterShadow.rpm = 0;
        ObdAdapterShadow.speed = 0;
        TripDatabase db = TripDatabase.getInstance(dashboard);
        waitFor("the saved trip", () -> db.getAllTrips().size() == 1);

        Trip trip = (Trip) db.getAllTrips().get(0);
        // The saved peaks are the running values, 72 and 2100, not the final zeros.
        assertEquals(72, trip.maxSpeed);
        assertEquals(2100, trip.maxRpm);
        assertEquals(0, AlertConfig.startTime.longValue());
    }

    @Test
    public void readingsScreenListsVinAndOnlySupportedPids() throws Exception {
        runningCar();
        connectDashboard();
        waitFor("the supported PIDs to be polled", () -> AlertConfig.pidsPolled && AlertConfig.lastCommandMillis > 0);

        ActivityOBDMode12Infos infos = Robolectric.buildActivity(ActivityOBDMode12Infos.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("CHASSI (VIN): 9BWZZZ377VT004251", ((TextView) infos.findViewById(R.id.m_lbl_VIN)).getText().toString());
        ListAdapter list = ((ListView) infos.findViewById(R.id.m_ltvOBDData)).getAdapter();
        // A TreeSet makes the check independent of list order and duplicates. The set must equal
        // exactly these six PIDs, so any other PID in the list fails the test.
        Set<Integer> shown = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(((PidReading) list.getItem(i)).getPid());
        assertEquals(new TreeSet<>(Arrays.asList(0x01, 0x05, 0x0C, 0x0D, 0x2F, 0x5C)), shown);
    }
}
