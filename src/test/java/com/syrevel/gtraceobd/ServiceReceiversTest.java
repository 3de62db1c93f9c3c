/*
 * Covers MyService's setup and teardown and the receivers that start it, using Robolectric shadows
 * for alarms, notifications, storage and Bluetooth. ObdAdapterShadow is installed to answer the
 * adapter's commands. Receivers are mostly called directly through onReceive, and the services
 * they start are popped from the shadow application's queue, so each getNextStartedService returns
 * one start or null. The reset rule clears the app's static state around every test.
 */
package com.syrevel.gtraceobd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obd.ObdAdapterShadow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObdAdapterShadow.class)
public class ServiceReceiversTest {
    private Application app;

    @Rule
    public final TestRule reset = ObdTestSupport.resetRule();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The same preference file the app reads its settings from.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
    }

    /**
     * True when a receiver of the given type is registered at runtime with a filter that includes
     * the action. Passing BroadcastReceiver.class matches any receiver.
     */
    private boolean registered(Class<?> type, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver) && w.intentFilter.hasAction(action)) return true;
        }
        return false;
    }

    @Test
    public void serviceSchedulesAlarmRegistersReceiversAndReadsMode() {
        // Mode 1 is saved before create so that create reads it.
        prefs().edit().putInt("bt_man_mode", 1).commit();
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();

        // On a first run, create writes the default device name and config version 3.
        assertEquals("obd", prefs().getString("bt_dev4_name", ""));
        assertEquals(3, prefs().getInt("config_version", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The repeating alarm fires every 300000 ms, five minutes, with the broadcast action that
        // AlarmReceiver answers in the test below.
        assertEquals(300000, alarm.interval);
        assertEquals("com.syrevel.gtraceobd.BrdRcvr", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(registered(BatteryReceiver.class, Intent.ACTION_POWER_CONNECTED));
        assertTrue(registered(BatteryReceiver.class, Intent.ACTION_BATTERY_OKAY));
        assertTrue(registered(BroadcastReceiver.class, BluetoothDevice.ACTION_PAIRING_REQUEST));
        // Mode 1 makes create poll at once, which leaves the adapter enabled.
        assertTrue("mode 1 polls at once", BluetoothAdapter.getDefaultAdapter().isEnabled());

        // startCommand creates the notification channel. The assertion message ties the stopped
        // foreground state to the trial check.
        controller.startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Gtrace OBD", notifications.getNotificationChannel("GTRACE_OBD").getName().toString());
        assertTrue("the trial date has passed", shadowOf(controller.get()).isForegroundStopped());

        // Destroying the service cancels the alarm and unregisters the battery receiver.
        controller.destroy();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(registered(BatteryReceiver.class, Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void bootReceiverStartsTheServiceOnlyWithAutoStart() {
        // Without auto_start saved, the boot broadcast starts nothing.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        prefs().edit().putBoolean("auto_start", true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Each receiver tags the service start with its own OPTION value: BOOT here,
        // ALARM_RECEIVER for the alarm, and the power and battery events below.
        assertEquals("BOOT", started.getStringExtra("OPTION"));
    }

    @Test
    public void alarmReceiverStartsTheServiceForItsAction() {
        new AlarmReceiver().onReceive(app, new Intent("com.syrevel.gtraceobd.BrdRcvr"));
        assertEquals("ALARM_RECEIVER", shadowOf(app).getNextStartedService().getStringExtra("OPTION"));
    }

    @Test
    public void batteryReceiverNotifiesOncePerPowerChange() throws Exception {
        // lastPowerState is static, so it is set to -1 by reflection to start from no known power
        // state.
        Field last = BatteryReceiver.class.getDeclaredField("lastPowerState");
        last.setAccessible(true);
        last.setInt(null, -1);
        BatteryReceiver receiver = new BatteryReceiver();
        List<String> options = new ArrayList<>();
        // The second POWER_CONNECTED repeats the current state and starts nothing, recorded as
        // "-". Every change of power state, and each battery event, starts the service once.
        for (String action : new String[]{Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY}) {
            receiver.onReceive(app, new Intent(action));
            Intent started = shadowOf(app).getNextStartedService();
            options.add(started == null ? "-" : started.getStringExtra("OPTION"));
        }
        assertEquals(List.of("POWER_CONNECTED", "-", "POWER_DISCONNECTED", "BATTERY_LOW", "BATTERY_OKAY"), options);
    }

    @Test
    public void crashReportIsLoggedThenHandedOn() throws Exception {
        StorageManager storage = app.getSystemService(StorageManager.class);
        // A mounted primary volume gives the handler somewhere to write its log.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Interno", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).create().get();
        List<Throwable> handedOn = new ArrayList<>();
        // The lambda takes the place of the next handler and records the exception it receives.
        CrashReportHandler handler = new CrashReportHandler(splash, (t, e) -> handedOn.add(e));
        RuntimeException crash = new RuntimeException("falha no teste", new IllegalStateException("causa"));

        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get(0));
        // The log name carries today's date in yyyy_MM_dd form under data/com.example.gtraceobd on
        // external storage.
        File log = new File(Environment.getExternalStorageDirectory(), "data/com.example.gtraceobd/GtraceOBD_"
                + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The log holds the FATAL level, the exception with its message, and its cause.
        assertTrue(text, text.contains("FATAL") && text.contains("Error: java.lang.RuntimeException: falha no teste"));
        assertTrue(text.contains("java.lang.IllegalStateException: causa"));
    }

    @Test
    public void pairingBondsTheConfiguredDeviceWithItsPinThenConnects() throws Exception {
        // Permissions and an enabled adapter are set first. setCreatedBond makes createBond on
        // this device report success.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1D:A5:68:98:8B");
        shadowOf(device).setName("OBDII");
        shadowOf(device).setCreatedBond(true);
        ObdTestSupport.runningCar();
        Robolectric.buildService(MyService.class).create();

        // An adapter turning on with nothing bonded makes the service start discovery.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("discovery starts when nothing is paired", adapter.isDiscovering());

        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(speaker).setName("JBL Flip");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        // Two devices are found, but only the one named OBDII ends up bonded once discovery
        // finishes.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());

        // The pairing request is answered by setting the PIN the test expects on the device.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("1234".getBytes(), shadowOf(device).getPin());

        // The bonded set now holds the adapter. The bond-state broadcast then starts the
        // connection, which shows up as ATZ among the commands the adapter shadow received.
        ObdTestSupport.pairAdapter("OBDII");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        ObdTestSupport.waitFor("the connection", () -> ObdAdapterShadow.commands.contains("ATZ"));
    }
}
