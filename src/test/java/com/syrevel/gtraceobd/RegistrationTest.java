/*
 * Drives the registration form end to end against registration.RegistrationServer, which runs in a
 * separate JVM for the whole class. The tests check three things: what that server wrote to its
 * record file, which activity was started next, and the saved preferences. Each test deletes the
 * record file first, so a missing file shows that nothing was posted.
 */
package com.syrevel.gtraceobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration against the registration server stand-in (registration.RegistrationServer). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The server process writes the body it received to this file; the valid-form test reads it
     * back.
     */
    private static final File RECORD = new File("target/registration/posted.txt");
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server from the test classpath under the same Java installation as the tests.
        // inheritIO sends its output into the test log.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/test-classes", "registration.RegistrationServer",
                "target/registration/server.p12", "changeit", RECORD.getPath()).inheritIO().start();
        // Polls loopback port 443 until a connection succeeds, sleeping 100 ms between tries. The
        // last connection error is rethrown once i passes 100, about ten seconds in, and the class
        // then fails.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception notYet) {
                if (i > 100) throw notYet;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        // destroy only asks the process to end; nothing waits for it to exit.
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // There is no reset rule in this class, so statics are reset only before each test.
        ObdTestSupport.resetStatics();
        Files.deleteIfExists(RECORD.toPath());
    }

    /**
     * setup() brings the activity to resumed before the three fields are filled. Validation and
     * posting both follow from the OK click.
     */
    private static ActivityRegisterProfile fill(String name, String email, String city) {
        ActivityRegisterProfile profile = Robolectric.buildActivity(ActivityRegisterProfile.class).setup().get();
        ((EditText) profile.findViewById(R.id.m_edtName)).setText(name);
        ((EditText) profile.findViewById(R.id.m_edtEmail)).setText(email);
        ((EditText) profile.findViewById(R.id.m_edtCity)).setText(city);
        profile.findViewById(R.id.m_btnOk).performClick();
        return profile;
    }

    @Test
    public void validFormReachesTheServerAndOpensSettings() throws Exception {
        ActivityRegisterProfile profile = fill("Ana Souza", "ana@exemplo.com.br", "Curitiba");
        // The button is already disabled right after a valid submit, before the post has finished.
        assertFalse(profile.findViewById(R.id.m_btnOk).isEnabled());

        // The post completes off the main thread, so waitFor idles the looper until the next
        // activity is queued.
        ObdTestSupport.waitFor("the settings screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), next.getComponent().getClassName());
        String posted = new String(Files.readAllBytes(RECORD.toPath()), "UTF-8");
        // The record holds the URL-encoded form: the space becomes %20, @ becomes %40, and the
        // e-mail goes under email1.
        assertTrue(posted, posted.contains("name=Ana%20Souza&email1=ana%40exemplo.com.br"));
        assertTrue(posted, posted.contains("city=Curitiba"));
        SharedPreferences prefs = profile.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
        // reg_validation set to 2 and first_run set to false are what a successful registration
        // leaves saved.
        assertEquals(2, prefs.getInt("reg_validation", 0));
        assertFalse(prefs.getBoolean("first_run", true));
    }

    @Test
    public void invalidEmailShowsItsErrorAndPostsNothing() throws Exception {
        ActivityRegisterProfile profile = fill("Ana Souza", "ana@", "Curitiba");

        EditText email = profile.findViewById(R.id.m_edtEmail);
        assertEquals("E-mail inválido ou erro no preenchimento automático!", email.getError().toString());
        // Gives any stray background post half a second to reach the server before checking that
        // no record file appeared.
        Thread.sleep(500);
        assertFalse(RECORD.exists());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
