package com.talbelor.cvpn;

import static com.talbelor.cvpn.SystemHost.*;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): runs the launcher activity, Splash, with the backend replacement on
 * 127.0.0.1, starts each screen that the app asks for and prints what it shows.
 * Not a test: surefire's default patterns skip it; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        startBackend();
        device();
        // Bound before Splash, so the VPN service is in place when the screens ask for it.
        bindVpnService();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        show(splash);

        IntroActivity intro = startNext(IntroActivity.class);
        Button next = intro.findViewById(R.id.btn_intro_next);
        // One click per page; the click on the last page leaves for MainActivity.
        for (int page = 0; page < intro.screenItems.size(); page++) {
            show(intro);
            next.performClick();
        }

        MainActivity main = startNext(MainActivity.class);
        Premium2 premium = startNext(Premium2.class);
        idle(500);
        show(premium);
        // Back from the premium offer returns to the main screen.
        premium.onBackPressed();

        idle(1500);
        show(main);
        // Stops the status thread, which would otherwise keep running after start returns.
        main.thread.interrupt();
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity)));
    }
}
