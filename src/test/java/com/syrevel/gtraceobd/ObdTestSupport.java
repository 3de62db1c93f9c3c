/*
 * Shared fixture code for the Robolectric tests. It clears app-wide static state by reflection,
 * pairs an adapter, builds the dashboard with MyService bound to it, and polls until asynchronous
 * work finishes. resetRule runs resetStatics before and after each test, so every test starts with
 * no BluetoothManager singleton, no worker looper, and AlertConfig and AppState at their defaults.
 * startDashboard leaves the built service in the static service field, and the next reset clears
 * it. Tests that depend on the app's own threads go through waitFor, which lets both the paused
 * main looper and those threads make progress.
 */
package com.syrevel.gtraceobd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.bluetooth.AppState;
import app.bluetooth.BluetoothManager;
import app.bluetooth.LooperThread;
import app.bluetooth.SpeechManager;
import app.bluetooth.TripDatabase;
import obd.ObdAdapterShadow;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Joins the app to its stand-ins the way the device would: the paired adapter, the service bound
 * to the dashboard, and the static state reset between tests.
 */
final class ObdTestSupport {

    /**
     * The service built by the latest startDashboard call; null again after every reset.
     */
    static MyService service;

    /**
     * The live manager is stopped first, so no worker keeps writing to the fields cleared below.
     * Quitting its looper lets that thread end before the singleton reference is dropped. The
     * method also runs when nothing was started, because a null manager or thread skips the
     * shutdown.
     */
    static void resetStatics() throws Exception {
        BluetoothManager manager = (BluetoothManager) field(BluetoothManager.class, "instance").get(null);
        if (manager != null) {
            manager.stopDeviceCommunication("", "TEST END");
            LooperThread thread = (LooperThread) field(BluetoothManager.class, "looperThread").get(manager);
            // The worker handler's looper belongs to the manager's thread; quitting it ends that
            // thread instead of leaving it running into the next test.
            if (thread != null) thread.workerHandler.getLooper().quit();
        }
        zero(AlertConfig.class, "obdModes", "initCommandsText");
        // Set after zero, which would otherwise leave this flag false.
        AlertConfig.sessionActive = true;
        zero(AppState.class);
        // zero leaves these at 0, so the battery readings are set to -1 afterwards.
        AppState.batteryLevel = -1;
        AppState.batteryScale = -1;
        // The singletons are dropped only after the manager was stopped above, because stopping
        // needs the live instance.
        field(BluetoothManager.class, "instance").set(null, null);
        BluetoothManager.callerHandler = null;
        field(TripDatabase.class, "instance").set(null, null);
        ActivityOBDDashboard.uiHandler = null;
        ObdAdapterShadow.resetVehicle();
        SpeechManager.shutdown();
        service = null;
    }

    /** Resets the static state before and after each test. */
    static TestRule resetRule() {
        // Wraps each test so the reset runs before it and, through finally, after it, even when
        // the test throws or an assertion fails.
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                resetStatics();
                try {
                    base.evaluate();
                } finally {
                    resetStatics();
                }
            }
        };
    }

    /** Sets every static field of the class, but the named ones and the maps, to its default. */
    private static void zero(Class<?> type, String... keep) throws Exception {
        // The label lets the inner loop over keep skip straight to the next field when a name
        // matches. For AppState, batteryLevel becomes 0 here and the caller then overwrites it
        // with -1.
        fields:
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            // Instance fields and static finals are passed over. Map-typed fields keep their
            // current object.
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || java.util.Map.class.isAssignableFrom(f.getType())) continue;
            for (String k : keep) if (k.equals(f.getName())) continue fields;
            f.setAccessible(true);
            Class<?> t = f.getType();
            // Primitives get their zero and a boxed Long gets 0L. A String gets the empty string,
            // and every other reference, including arrays and other boxed types, becomes null.
            if (t == boolean.class) f.setBoolean(null, false);
            else if (t == int.class) f.setInt(null, 0);
            else if (t == long.class) f.setLong(null, 0);
            else if (t == float.class) f.setFloat(null, 0);
            else if (t == double.class) f.setDouble(null, 0);
            else if (t == Long.class) f.set(null, 0L);
            else if (t == String.class) f.set(null, "");
            else f.set(null, null);
        }
    }

    /**
     * Looks on the given class only, not its superclasses, and opens the field for private access.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A bonded adapter with the given name, as pairing in the phone's settings leaves it. */
    static BluetoothDevice pairAdapter(String name) {
        // Every test that pairs gets the same fixed address.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1D:A5:68:98:8B");
        shadowOf(device).setName(name);
        // The bonded set is replaced by this one device, so a device paired earlier in the test
        // drops out of it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Creates the dashboard and the service, and binds them as bindService would. */
    static ActivityController<ActivityOBDDashboard> startDashboard() {
        // Only created here. Start, resume and visible wait until the service's binder is
        // registered below, so a bindService issued during those steps finds it.
        ActivityController<ActivityOBDDashboard> controller = Robolectric.buildActivity(ActivityOBDDashboard.class).create();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyService.class).create().get();
        // Robolectric hands this binder to any bindService call aimed at MyService's component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(new Intent()));
        controller.start().resume().visible();
        return controller;
    }

    /** Pairs the adapter, opens the dashboard and presses "connect" in its menu. */
    static ActivityOBDDashboard connectDashboard() {
        pairAdapter("OBDII");
        ActivityOBDDashboard dashboard = startDashboard().get();
        shadowOf(dashboard).clickMenuItem(R.id.item_menu_odb_connect);
        return dashboard;
    }

    /** Lets the main looper and the real threads run until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The 40 s deadline is measured in wall-clock time because the app's worker threads run in
        // real time.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Each round advances the paused main looper by 150 ms and sleeps 20 ms, so background
            // threads get time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            Thread.sleep(20);
        }
        // One more idle after success flushes messages posted in reply to whatever made the
        // condition true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** Sets a running engine with the usual PIDs supported. */
    static void runningCar() {
        ObdAdapterShadow.voltage = 13.9;
        ObdAdapterShadow.rpm = 2100;
        ObdAdapterShadow.speed = 72;
        ObdAdapterShadow.coolant = 92;
        ObdAdapterShadow.oilTemp = 101;
        ObdAdapterShadow.fuelLevel = 60;
        ObdAdapterShadow.vin = "9BWZZZ377VT004251";
        // These PIDs are added to whatever supportedPids already holds; nothing here clears it
        // first.
        for (int pid : new int[]{0x01, 0x05, 0x0C, 0x0D, 0x2F, 0x5C}) ObdAdapterShadow.supportedPids.add(pid);
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private ObdTestSupport() {
    }
}
