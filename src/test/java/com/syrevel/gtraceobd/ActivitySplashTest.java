/*
 * Robolectric tests of the splash screen. One runs the full create, start and resume cycle and
 * expects the expiry dialog and a finishing activity. The other calls launchNextScreen directly to
 * check which screen each registration value opens.
 */
package com.syrevel.gtraceobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void startAfterExpiryShowsDialogAndCloses() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Expirado!!!", shadowOf(dialog).getTitle().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchNextScreenRoutesByRegistration() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).get();
        // The activity is only built, never created, so the test assigns appContext itself before
        // routing.
        splash.appContext = splash.getApplicationContext();

        splash.regValidation = 0;
        splash.launchNextScreen();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityRegisterProfile.class.getName(), next.getComponent().getClassName());

        // getNextStartedActivity consumes each intent, so this check sees only the launch made
        // with regValidation 2.
        splash.regValidation = 2;
        splash.launchNextScreen();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityOBDDashboard.class.getName(), next.getComponent().getClassName());
    }
}
