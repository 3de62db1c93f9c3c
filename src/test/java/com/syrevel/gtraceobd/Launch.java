/*
 * Prints what three screens show, for reading on the console. The splash runs through its
 * lifecycle, the dashboard connects to ObdAdapterShadow and saves a PNG of its window, and the
 * profile form is posted to the server that RegistrationTest starts. printTexts lists each
 * window's texts.
 */
package com.syrevel.gtraceobd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import obd.ObdAdapterShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start and the tries, run in Robolectric and printed to the console. Its name keeps it out of
 * the default test run; README says how to call each method.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== ActivitySplash ==");
        // When the splash shows no dialog, nothing is printed for it, and the run goes on.
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        printTexts(splash.getWindow().getDecorView());
        System.out.println("Finishing: " + splash.isFinishing());
    }

    /** Try behind the gate: the dashboard connected to the adapter stand-in (obd.ObdAdapterShadow). */
    @Test
    @Config(shadows = ObdAdapterShadow.class, qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboard() throws Exception {
        // Statics are reset before and after, so values from other tests or from this run do not
        // leak.
        ObdTestSupport.resetStatics();
        ObdTestSupport.runningCar();
        ActivityOBDDashboard dashboard = ObdTestSupport.connectDashboard();
        ObdTestSupport.waitFor("the readings", () -> AlertConfig.lastCommandMillis > 0);
        System.out.println("== ActivityOBDDashboard ==");
        System.out.println("Gauge: " + (int) dashboard.dmdSpeedRPM.getCurrentSpeed() + " km/h, "
                + (int) dashboard.dmdSpeedRPM.getCurrentRPM() + " RPM");
        printTexts(dashboard.getWindow().getDecorView());
        View screen = dashboard.getWindow().getDecorView();
        // NATIVE graphics and the fixed screen qualifiers let draw render real pixels at a known
        // size. The decor view must already be laid out, or a zero width or height makes
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must exist. try-with-resources closes the file even if compress
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/dashboard.png");
        ObdTestSupport.resetStatics();
    }

    /** Try behind the gate: registration posted to the registration server stand-in. */
    @Test
    public void register() throws Exception {
        // The server stops in finally, so a failed wait does not leave it running.
        RegistrationTest.startServer();
        try {
            Activity profile = Robolectric.buildActivity(ActivityRegisterProfile.class).setup().get();
            ((TextView) profile.findViewById(R.id.m_edtName)).setText("Ana Souza");
            ((TextView) profile.findViewById(R.id.m_edtEmail)).setText("ana@exemplo.com.br");
            ((TextView) profile.findViewById(R.id.m_edtCity)).setText("Curitiba");
            profile.findViewById(R.id.m_btnOk).performClick();
            // The post completes asynchronously, so the test polls with peek, which leaves the
            // intent for getNextStartedActivity below.
            ObdTestSupport.waitFor("the settings screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
            System.out.println("== ActivityRegisterProfile ==");
            System.out.println("Posted: " + new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get("target/registration/posted.txt")), "UTF-8").trim());
            System.out.println("Next screen: " + shadowOf(profile).getNextStartedActivity().getComponent().getShortClassName());
        } finally {
            RegistrationTest.stopServer();
        }
    }

    /**
     * Depth-first over the view tree, printing visible TextViews that have text, in layout order.
     * Buttons and edit fields are TextViews, so their text prints too. Only each view's own
     * visibility is checked, so text inside a hidden parent still appears.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
