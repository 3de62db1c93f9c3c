/*
 * Robolectric tests of the OBD dashboard run against ObdAdapterShadow. They cover menu routing,
 * the badges and colours that readings give after a connect, the timing of the gauge sweep and
 * repeating refresh, and whether connection toasts depend on the screen being in front. The rule
 * from ObdTestSupport wraps each test, since AlertConfig and uiHandler are static and outlive one
 * activity.
 */
package com.syrevel.gtraceobd;

import static com.syrevel.gtraceobd.ObdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import obd.ObdAdapterShadow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObdAdapterShadow.class)
public class DashboardTest {

    @Rule
    public final TestRule reset = ObdTestSupport.resetRule();

    @Test
    public void menuItemsOpenTheirScreens() {
        ActivityOBDDashboard dashboard = startDashboard().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts enabled, and the assertion after the loop expects it disabled once
        // the settings screen has been opened.
        assertTrue(adapter.isEnabled());
        // LinkedHashMap keeps insertion order, so ActivitySettings is clicked last, and each
        // getNextStartedActivity call pairs with its own click.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.item_menu_about, ActivityAbout.class);
        screens.put(R.id.item_menu_obd_dtcs, ActivityOBDDTCs.class);
        screens.put(R.id.item_menu_obd_mode12_infos, ActivityOBDMode12Infos.class);
        screens.put(R.id.item_menu_trip, ActivityTrip.class);
        screens.put(R.id.item_menu_trip_records, ActivityTripRecords.class);
        screens.put(R.id.item_menu_config, ActivitySettings.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            shadowOf(dashboard).clickMenuItem(screen.getKey());
            assertEquals(screen.getValue().getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse("settings stop polling first", adapter.isEnabled());

        // With monitorEnabled already true, the connect item only shows the already-connected
        // toast.
        AlertConfig.monitorEnabled = true;
        shadowOf(dashboard).clickMenuItem(R.id.item_menu_odb_connect);
        assertEquals("OBD já conectado!", ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.syrevel.gtraceobd"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities(true) makes startActivity fail for intents that no activity resolves, so
        // the browser entry registered above is what lets the rate item's link open.
        shadowOf(dashboard.getApplication()).checkActivities(true);
        shadowOf(dashboard).clickMenuItem(R.id.item_menu_rate_app);
        assertEquals(web.getData(), shadowOf(dashboard).getNextStartedActivity().getData());

        shadowOf(dashboard).clickMenuItem(R.id.item_menu_HUD);
        // The HUD item mirrors the content view vertically, which shows as a scaleY of -1.
        assertEquals(-1f, dashboard.findViewById(android.R.id.content).getScaleY(), 0f);
    }

    @Test
    public void readingsGiveTheBadgeAndAlarmColours() throws Exception {
        // Before the activity starts, an adapter named OBDII is paired and the shadow reports a
        // running car at 15.2 V and 110 °C coolant, with two stored codes.
        pairAdapter("OBDII");
        runningCar();
        ObdAdapterShadow.voltage = 15.2;
        ObdAdapterShadow.coolant = 110;
        ObdAdapterShadow.storedCodes.add("P0133");
        ObdAdapterShadow.storedCodes.add("P0300");
        ActivityOBDDashboard dashboard = startDashboard().get();
        Drawable engineIcon = dashboard.imgMotor.getDrawable();
        assertEquals(View.VISIBLE, dashboard.imgDisconnected.getVisibility());
        assertEquals(Color.parseColor("#CCCCCC"), dashboard.lblInfoBox01Data.getCurrentTextColor());

        // Clicking the disconnected badge starts the connect. Readings arrive asynchronously, so
        // the coolant text is waited for.
        dashboard.imgDisconnected.performClick();
        waitFor("the coolant reading", () -> dashboard.lblInfoBox04Data.getText().toString().equals("110 °C"));

        assertEquals(2, AlertConfig.dtcCount);
        assertEquals(View.VISIBLE, dashboard.imgMotor.getVisibility());
        assertNotSame(engineIcon, dashboard.imgMotor.getDrawable());
        assertEquals(View.INVISIBLE, dashboard.imgDisconnected.getVisibility());
        // With these voltage and coolant values, box 1's value and box 4's title turn red while
        // box 5 stays white.
        assertEquals(Color.RED, dashboard.lblInfoBox01Data.getCurrentTextColor());
        assertEquals(Color.RED, dashboard.lblInfoBox04Title.getCurrentTextColor());
        assertEquals(Color.WHITE, dashboard.lblInfoBox05Data.getCurrentTextColor());
    }

    /** Counts the repeating refreshes waiting in the main looper's queue. */
    private static int pendingRefreshes() throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Walks the main looper's pending messages in queue order, reading the private mMessages
        // head and each Message.next link by reflection, so it depends on those field names.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
            if (m.getCallback() instanceof RepeatingRunnable) count++;
        }
        return count;
    }

    @Test
    public void gaugeSweepRunsOnceThenASingleRefreshStarts() throws Exception {
        ActivityController<ActivityOBDDashboard> controller = startDashboard();
        ActivityOBDDashboard dashboard = controller.get();
        // After one second the sweep has moved the gauge, but no repeating refresh is queued yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(dashboard.dmdSpeedRPM.getCurrentSpeed() > 0);
        assertEquals(0, pendingRefreshes());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // By 3.5 s exactly one refresh is queued, and a further second still shows one, so each
        // run reposts itself instead of adding another.
        assertEquals(1, pendingRefreshes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, pendingRefreshes());
    }

    @Test
    public void connectionToastsShowOnlyWhileTheDashboardIsInFront() {
        ActivityController<ActivityOBDDashboard> controller = startDashboard();
        ActivityOBDDashboard dashboard = controller.get();

        shadowOf(dashboard).clickMenuItem(R.id.item_menu_odb_connect);
        // No device named obd is paired here, so the connect attempt ends in the not-paired toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dispositivo não pareado \"obd\"", ShadowToast.getTextOfLatestToast());

        controller.pause();
        ShadowToast.reset();
        // After pause, message 1003 shows no toast. After resume, the same message shows the
        // connection error for the named device.
        ActivityOBDDashboard.uiHandler.obtainMessage(1003, "OBDII").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        controller.resume();
        ActivityOBDDashboard.uiHandler.obtainMessage(1003, "OBDII").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("*ERRO* conexão com dispositivo \"OBDII\"", ShadowToast.getTextOfLatestToast());
    }
}
