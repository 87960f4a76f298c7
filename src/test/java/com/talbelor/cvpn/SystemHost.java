package com.talbelor.cvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.anjlab.android.iab.v3.BillingProcessor;

import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's part for the start and the tests: the backend replacement on 127.0.0.1,
 * starting what the app asks for, and idling the main looper as a device would.
 */
class SystemHost {

    /**
     * This is null when the build does not set the property.
     */
    static String apiUrl() {
        return System.getProperty("remote_config.API_URL");
    }

    /** The remote settings as Splash stores them in remote_data: the backend's URL and credentials. */
    static SharedPreferences.Editor remoteSettings() {
        // The editor is returned uncommitted, so the caller must commit or apply it.
        return app().getSharedPreferences("remote_data", 0).edit().putString("API_URL", apiUrl())
                .putString("API_USERNAME", System.getProperty("remote_config.API_USERNAME"))
                .putString("API_PASSWORD", System.getProperty("remote_config.API_PASSWORD"));
    }

    /** One backend replacement per JVM, on the port of the build's setting. */
    static void startBackend() throws Exception {
        // A second HttpServer on the same fixed port would fail to bind, so the property marks the
        // first start.
        if (System.getProperty("backend.running") == null) {
            BackendServer.start(Integer.getInteger("backend.port"));
            System.setProperty("backend.running", "true");
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device: its networks carry their type names (its mobile network is connected), and its
     * display draws frames as time passes, not all at once when the main looper idles.
     */
    static void device() {
        ShadowChoreographer.setPaused(true);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            // Every network that is not TYPE_WIFI gets "MOBILE", including any other type the
            // shadow reports.
            ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Another backend replacement on a free port, with its own servers and password; returns its URL. */
    static String otherBackend(String serversJson, String password) throws Exception {
        Path data = Files.createTempFile("servers", ".json");
        Files.write(data, serversJson.getBytes(StandardCharsets.UTF_8));
        // Set only around this start call and cleared afterwards, so later starts use the default
        // password again.
        System.setProperty("backend.password", password);
        try {
            // Port 0 binds any free port. The URL takes the port that was actually bound.
            return "http://127.0.0.1:" + BackendServer.start(0, data).getAddress().getPort() + "/android/";
        } finally {
            System.clearProperty("backend.password");
        }
    }

    /** The state that the app keeps for the life of its process, as a new process has it. */
    static void newProcess() {
        App.device_id = null;
        App.connection_status = 0;
        App.isStart = false;
        App.abortConnection = false;
        App.hasFile = false;
        App.CountDown = 0;
        App.ShowDailyUsage = false;
        Data.isAppDetails = false;
        Data.isConnectionDetails = false;
        OpenVPNService.abortConnectionVPN = false;
        // A purchase recorded by an earlier test would otherwise make subscribe succeed here.
        BillingProcessor.resetForTest();
    }

    /**
     * A second passes, and 0.77 s of real time: the app's status thread (it sleeps 500 ms of real
     * time between its turns) updates the screen at least once.
     */
    static void settle() throws InterruptedException {
        // The loop runs 11 turns (0 to 1000 inclusive), which is 1.1 s of looper time and 11 × 70
        // = 770 ms real. That is more than one 500 ms sleep of the status thread.
        idle(1000, 70);
    }

    /** Runs the main looper for the given simulated time, giving the app's threads real time too. */
    static void idle(long millis) throws InterruptedException {
        // For example, idle(1000) gives 11 × 30 = 330 ms of real time.
        idle(millis, 30);
    }

    /** The same, with the given real time (ms) for each 100 ms of the looper's clock. */
    private static void idle(long millis, long realPerStep) throws InterruptedException {
        // The <= adds one extra step, so even idle(0) advances the looper 100 ms once.
        for (long done = 0; done <= millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(realPerStep);
        }
    }

    /**
     * Gives the app's worker threads real time (up to 5 s), running what they post to the main
     * looper while its clock hardly moves (2 ms a turn, so that frames are drawn), until the
     * condition holds.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 250 × 20 ms = 5 s real and 500 ms of looper time. It returns silently on
        // timeout, so callers must check the condition themselves.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2));
        }
    }

    /** The server list, once the app has fetched it and built its rows. */
    static ListView loaded(ListView list) throws InterruptedException {
        // Returns the list even if its adapter is still null after 5 s.
        until(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * A slow network in front of the backend replacement: it takes each connection and passes
     * nothing on, either way, until release() is called.
     */
    static class SlowNetwork {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final CountDownLatch released = new CountDownLatch(1);

        SlowNetwork() throws IOException {
            daemon(() -> {
                // Ends only when accept throws, which daemon swallows.
                while (true) {
                    Socket app = socket.accept();
                    daemon(() -> {
                        // Every connection waits on the same latch. After release, new connections
                        // pass through at once.
                        released.await();
                        Socket backend = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port"));
                        // Copies client to backend on its own thread while this thread copies the
                        // reply back. One direction ending stops only its own thread.
                        daemon(() -> app.getInputStream().transferTo(backend.getOutputStream()));
                        backend.getInputStream().transferTo(app.getOutputStream());
                    });
                }
            });
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/android/";
        }

        void release() {
            released.countDown();
        }
    }

    interface Work {
        void run() throws Exception;
    }

    /**
     * Daemon threads do not keep the JVM alive after the tests. Any exception simply ends the
     * thread.
     */
    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ended) {
                // a connection or the network closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Waits (up to 20 s of the app's time) until the app asks for an activity, and starts it. */
    static <T extends Activity> T startNext(Class<T> type) throws InterruptedException {
        Intent intent = null;
        // Each idle(100) runs 2 turns (200 ms of looper time, 60 ms real), so 100 tries give 20 s
        // of looper time and about 6 s real.
        for (int i = 0; i < 100 && intent == null; i++) {
            intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) idle(100);
        }
        // getNextStartedActivity consumes the intent, so an unexpected activity started first
        // fails here even if the expected one follows.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // The activity is built with the started intent, so it sees that intent's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the VPN service's binder to whoever binds it, as the system does. */
    static OpenVPNService bindVpnService() {
        // Created but not bound through Robolectric. The binder is handed out only through the
        // shadow's bindService mapping below.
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
        // An invisible or gone view hides its whole subtree, and empty texts are left out.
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
