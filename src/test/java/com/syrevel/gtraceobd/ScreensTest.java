/*
 * Exercises the trouble-code, trip, trip-record and about screens with Robolectric. State is set
 * directly in AlertConfig, AppState and TripDatabase instead of through an adapter connection. The
 * reset rule clears those statics around every test. Timed work on the main looper is stepped with
 * idle, and results from other threads are awaited with ObdTestSupport.waitFor.
 */
package com.syrevel.gtraceobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import app.bluetooth.AppState;
import app.bluetooth.DtcItem;
import app.bluetooth.Trip;
import app.bluetooth.TripDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public final TestRule reset = ObdTestSupport.resetRule();

    /**
     * Returns a TextView's text as a String for assertions.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper's clock and runs everything posted within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void troubleCodesScreenListsDescribesRefreshesAndMailsCodes() {
        AlertConfig.storedDtcList = new String[]{"P0133", "P1999"};
        AlertConfig.pendingDtcList = new String[]{"C0123"};
        ActivityOBDDTCs dtcs = Robolectric.buildActivity(ActivityOBDDTCs.class).setup().get();

        // The headings count the lists set above: two stored codes, one pending and no permanent.
        assertEquals("2 Códigos Recentes", text(dtcs, R.id.m_lblCurrent));
        assertEquals("1 Códigos Anteriores", text(dtcs, R.id.m_lblPending));
        assertEquals("0 Códigos Permanentes", text(dtcs, R.id.m_lblPermanent));
        ListAdapter current = ((ListView) dtcs.findViewById(R.id.m_ltvCurrent)).getAdapter();
        assertEquals("Sonda lambda (banco 1, sensor 1) - resposta lenta", ((DtcItem) current.getItem(0)).getDescription());
        // A code with no known description shows the fallback text.
        assertEquals("Desconhecido", ((DtcItem) current.getItem(1)).getDescription());
        ListView currentList = dtcs.findViewById(R.id.m_ltvCurrent);
        View row = current.getView(0, null, currentList);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The list's height is one measured row times the number of rows, here 2 × the row height,
        // so both rows fit.
        assertEquals(2 * row.getMeasuredHeight(), currentList.getLayoutParams().height);

        shadowOf(dtcs).clickMenuItem(R.id.item_menu_refresh);
        // monitorEnabled is still false, so refresh only shows the not-connected toast.
        assertEquals("*ATENÇÃO* OBD não conectado!", ShadowToast.getTextOfLatestToast());

        // With monitoring on, refresh shows the querying text first and rereads storedDtcList
        // later. 4 s of looper time is enough for the reread to land, after which one code is
        // counted.
        AlertConfig.monitorEnabled = true;
        AlertConfig.storedDtcList = new String[]{"P0300"};
        shadowOf(dtcs).clickMenuItem(R.id.item_menu_refresh);
        assertEquals("Consultando informações...", text(dtcs, R.id.m_lblCurrent));
        idle(4000);
        assertEquals("1 Códigos Recentes", text(dtcs, R.id.m_lblCurrent));

        shadowOf(dtcs).clickMenuItem(R.id.item_menu_send_by_email);
        // The e-mail intent is wrapped in a chooser; the inner intent is carried in EXTRA_INTENT.
        Intent mail = shadowOf(dtcs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("P0300-Falha de combustão aleatória"));
    }

    @Test
    public void clearCodesRequestSendsModeFourAfterTheCodeLists() {
        AlertConfig.monitorEnabled = true;
        ActivityOBDDTCs dtcs = Robolectric.buildActivity(ActivityOBDDTCs.class).setup().get();
        shadowOf(dtcs).clickMenuItem(R.id.item_menu_clear_dtc_codes);
        assertTrue(AlertConfig.clearCodesRequested);

        // Phase 5, step 2 is set by hand to reach the step that sends 0A. The pending clear
        // request makes the next command 04 and resets the flag, after which the sequence moves on
        // to AT RV.
        AlertConfig.initPhase = 5;
        AlertConfig.initStep = 2;
        assertEquals("0A\r", AlertConfig.nextCommand());
        assertEquals("04\r", AlertConfig.nextCommand());
        assertFalse(AlertConfig.clearCodesRequested);
        assertEquals("AT RV\r", AlertConfig.nextCommand());
    }

    @Test
    public void tripScreenShowsTheRunningTrip() {
        AlertConfig.lastEngineOn = 1;
        // The trip started 125 s ago, so the screen has a running duration to show.
        AlertConfig.startTime = System.currentTimeMillis() - 125000;
        AlertConfig.distanceMetres = 12345;
        AlertConfig.averageSpeed = 45;
        AlertConfig.maxSpeed = 88;
        AlertConfig.averageRpm = 1800;
        AlertConfig.maxRpm = 3200;
        AlertConfig.speedAlertCount = 2;
        AppState.hodometer = 1234567;
        ActivityTrip trip = Robolectric.buildActivity(ActivityTrip.class).setup().get();
        idle(100);

        // 12345 metres shows as 12.345 km, including the trailing space.
        assertEquals("12.345 km ", text(trip, R.id.m_lblDist));
        assertEquals("45 km/h", text(trip, R.id.m_lblSpeedAvr));
        assertEquals("88 km/h", text(trip, R.id.m_lblSpeedMax));
        assertEquals("1800", text(trip, R.id.m_lblRPMAvr));
        assertEquals("3200", text(trip, R.id.m_lblRPMMax));
        assertEquals("2", text(trip, R.id.m_lblCountAlertsSpeed));
        // The odometer of 1234567 is divided by 1000 and rounded: 1234.567 becomes 1235 km.
        assertEquals("1235 km", text(trip, R.id.m_lblHodometer));
    }

    @Test
    public void tripRecordsListShareAndDeleteAll() throws Exception {
        TripDatabase db = TripDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Two trips one day apart, each 1800 s long over 21000 m.
        for (String day : new String[]{"2026-12-01", "2026-12-02"}) {
            Trip trip = new Trip();
            trip.startTime = day + " 08:00:00";
            trip.endTime = day + " 08:30:00";
            trip.duration = 1800;
            trip.distance = 21000;
            trip.maxSpeed = 96;
            db.insertTrip(trip);
        }
        ActivityTripRecords records = Robolectric.buildActivity(ActivityTripRecords.class).setup().get();
        ListView list = records.findViewById(R.id.m_ltvTrips);
        ObdTestSupport.waitFor("the trips", () -> list.getAdapter().getCount() == 2);
        // The list selects its last row, position 1 of 2.
        assertEquals(1, list.getSelectedItemPosition());

        records.findViewById(R.id.m_btnSendTripsByText).performClick();
        Intent share = shadowOf(records).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Registro de viagens Gtrace OBD"));
        // The share text rewrites each stored year-month-day date as day/month/year, with the
        // start and end times in parentheses.
        assertTrue(text.contains("02/12/2026 (08:00:00 - 08:30:00)"));

        shadowOf(records).clickMenuItem(R.id.item_menu_delete_trips);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming starts the deletion; the emptied list is awaited with waitFor rather than
        // checked at once.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ObdTestSupport.waitFor("the empty list", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, db.getAllTrips().size());

        records.findViewById(R.id.m_btnSendTripsByEmail).performClick();
        // With no trips left, e-mailing shows a toast instead of starting an activity.
        assertEquals("Sem registro de viagens!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tripWithUnreadableDatesIsListedAndShared() throws Exception {
        Trip trip = new Trip();
        // Empty start and end times cannot be parsed as dates. The row and the share text are
        // still produced, with a dash between the two blank times.
        trip.startTime = "";
        trip.endTime = "";
        trip.duration = 600;
        TripDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).insertTrip(trip);
        ActivityTripRecords records = Robolectric.buildActivity(ActivityTripRecords.class).setup().get();
        ListView list = records.findViewById(R.id.m_ltvTrips);
        ObdTestSupport.waitFor("the trip", () -> list.getAdapter().getCount() == 1);

        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.m_lblTripItemValue);
        // 600 s is shown as 10 min 00 s, with the seconds padded to two digits.
        assertTrue(row.getText().toString().contains("Duração: 10 min 00 s"));
        records.findViewById(R.id.m_btnSendTripsByText).performClick();
        Intent share = shadowOf(records).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" - \nDuração: 10 min 00 s"));
    }

    @Test
    public void aboutShowsVendorLinkAndVersion() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        TextView vendor = about.findViewById(R.id.m_lblField1);
        assertTrue(vendor.getText().toString().contains("Acme Sistemas"));
        // The vendor line holds a link, made clickable through LinkMovementMethod.
        assertTrue(vendor.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("Versão: 1.0", text(about, R.id.m_lblField2));
    }
}
