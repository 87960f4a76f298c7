/*
 * Runs the app's start under Robolectric. Before each test, the backend replacement is started
 * once per JVM, the device's network type names are set, frame drawing is paused, and the app's
 * process-wide state is reset. The first test checks what Splash writes to remote_data before it
 * asks for the intro. The second clicks through the intro pages until the main screen is asked
 * for.
 */
package com.talbelor.cvpn;

import static com.talbelor.cvpn.SystemHost.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Splash with the remote settings, then the intro. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        startBackend();
        device();
        newProcess();
    }

    @After
    public void tearDown() {
        // Only the second test sets main, so in the first test nothing is interrupted.
        if (main != null) main.thread.interrupt();
    }

    @Test
    public void splashStoresTheRemoteSettingsAndOpensTheIntro() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        // Fails unless Splash asks for IntroActivity within 20 s of looper time.
        startNext(IntroActivity.class);

        SharedPreferences remote = app().getSharedPreferences("remote_data", 0);
        assertEquals(apiUrl(), remote.getString("API_URL", null)); // the setting beats the default
        assertEquals("admin", remote.getString("API_USERNAME", null)); // the credentials come from the settings alone
        assertEquals("YOUR_API_PASSWORD", remote.getString("API_PASSWORD", null));
        assertEquals(5, remote.getLong("admobCounterFromRemote", 0));
        assertTrue(remote.getBoolean("showFirstPremium", false));
        assertTrue(remote.getString("ADMOB_REWARDED_ID", "").startsWith("ca-app-pub-"));
    }

    @Test
    public void introShowsItsPagesInTurnAndLeadsToTheMainScreen() throws Exception {
        // Puts the backend URL and credentials in remote_data as Splash would, without running
        // Splash.
        remoteSettings().commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Button next = intro.findViewById(R.id.btn_intro_next);

        assertTrue(texts(intro).contains("Private browsing"));
        next.performClick();
        assertTrue(texts(intro).contains("Servers worldwide"));
        next.performClick();
        assertTrue(texts(intro).contains("One tap"));
        assertEquals("Start", next.getText().toString());
        assertFalse(intro.isFinishing());

        // On the last page, the click finishes the intro instead of turning the page.
        next.performClick();
        assertTrue(intro.isFinishing());
        main = startNext(MainActivity.class);
    }
}
