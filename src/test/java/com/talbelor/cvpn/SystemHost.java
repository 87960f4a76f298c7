package com.talbelor.cvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's part for the start and the tests: the backend replacement on 127.0.0.1,
 * starting what the app asks for, and idling the main looper as a device would.
 */
class SystemHost {

    static String apiUrl() {
        return System.getProperty("remote_config.API_URL");
    }

    /** One backend replacement per JVM, on the port of the build's setting. */
    static void startBackend() throws Exception {
        if (System.getProperty("backend.running") == null) {
            BackendServer.start(Integer.getInteger("backend.port"));
            System.setProperty("backend.running", "true");
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's networks carry their type names, as a device's do (its mobile network is connected). */
    static void deviceOnline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Runs the main looper for the given simulated time, giving the app's threads real time too. */
    static void idle(long millis) throws InterruptedException {
        for (long done = 0; done <= millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits (real time) until the app asks for an activity, and starts it. */
    static <T extends Activity> T startNext(Class<T> type) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) Thread.sleep(50);
        }
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the VPN service's binder to whoever binds it, as the system does. */
    static OpenVPNService bindVpnService() {
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        Intent bind = new Intent(app(), OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), OpenVPNService.class), service.onBind(bind));
        return service;
    }

    /** The texts that a user sees on the activity's screen. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
