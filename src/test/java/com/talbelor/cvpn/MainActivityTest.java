/*
 * Robolectric tests of the main screen against a local backend and a bound OpenVPNService. setUp
 * starts the backend, sets up the device and process, and writes the remote settings Splash would
 * store. Each test then starts MainActivity and waits on its worker threads before checking views,
 * preferences, dialogs, toasts and the queue of started activities. startMain, tapConnect,
 * clickInDialog and vpnRuns chain into a full connect. nextStarted and forgetStarted read and
 * drain the started-activity queue, so a test drains it before an action whose started screen it
 * checks.
 */
package com.talbelor.cvpn;

import static com.talbelor.cvpn.SystemHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.OpenVPNService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, connect and disconnect, and the screens that it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by startMain or directly by a test. tearDown only uses them when main is non-null.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;
    /**
     * The service that vpnRuns hands LaunchVPN's start intent to.
     */
    OpenVPNService vpn;

    @Before
    public void setUp() throws Exception {
        startBackend();
        device();
        newProcess();
        // what Splash stores from Remote Config
        remoteSettings().putBoolean("showFirstPremium", false)
                .putLong("admobCounterFromRemote", 5).commit();
        // Bound before any activity starts, so vpnRuns has a service to deliver to.
        vpn = bindVpnService();
    }

    @After
    public void tearDown() {
        // main stays null in tests that never build MainActivity, such as the review test. The
        // activity's thread is interrupted before the controller takes it through pause, stop and
        // destroy.
        if (main != null) {
            main.thread.interrupt();
            controller.pause().stop().destroy();
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE, which is the mode the app's screens use when they open these files
     * by name.
     */
    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, 0);
    }

    /**
     * City holds "NA" until a server arrives. After that, 1500 ms of scheduled work runs so the
     * status text, server icon and ads are set before the assertions.
     */
    void startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        until(() -> !main.City.equals("NA")); // the server list has come
        idle(1500);
        settle();
    }

    /** The app asks the backend on a worker thread; the tap is done when it shows or starts something. */
    void tapConnect() throws InterruptedException {
        // Snapshots the latest dialog, the toast count and App.isStart before the click. The wait
        // can then end on whichever reaction the tap brings: a new dialog, a new toast, a change
        // of isStart or a queued activity start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        boolean started = App.isStart;
        main.btn_connection.performClick();
        // peek leaves the started intent queued, so the caller can still read it with nextStarted.
        until(() -> ShadowDialog.getLatestDialog() != dialog || ShadowToast.shownToastCount() > toasts
                || App.isStart != started || shadowOf(app()).peekNextStartedActivity() != null);
    }

    /**
     * Clicks a view in the newest dialog (R.id.okey or R.id.cancel in these tests), then runs 100
     * ms of scheduled work.
     */
    static void clickInDialog(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(100);
    }

    /** The system starts the VPN that the app asked for. */
    void vpnRuns() throws Exception {
        // Picks up the LaunchVPN activity that the connect tap asked for, then skips started
        // services until it reaches the one whose intent carries LaunchVPN.EXTRA_KEY.
        startNext(LaunchVPN.class);
        Intent start = shadowOf(app()).getNextStartedService();
        while (!start.hasExtra(LaunchVPN.EXTRA_KEY)) {
            start = shadowOf(app()).getNextStartedService(); // the binds come first
        }
        // Delivered straight to the bound service with flags 0 and start id 1. The 4500 ms idle
        // gives the connection time to report.
        vpn.onStartCommand(start, 0, 1);
        idle(4500);
        settle();
    }

    /**
     * The default server is free, so the tap shows the watch-ad dialog, and its okey leads to
     * LaunchVPN.
     */
    void connectToFreeServer() throws Exception {
        startMain();
        tapConnect();
        clickInDialog(R.id.okey);
        vpnRuns();
    }

    /**
     * Consumes the next started intent. It returns the short class name (".Premium2" for
     * com.talbelor.cvpn.Premium2), the action for an implicit intent, or null when the queue is
     * empty.
     */
    static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    /**
     * Drains every queued started activity, so later nextStarted calls see only what comes after.
     */
    static void forgetStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null);
    }

    String top() {
        return main.tv_message_top_text.getText().toString();
    }

    /**
     * Same pattern as UsageActivity's key, so both refer to the same day's entries.
     */
    static String today() {
        return new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
    }

    @Test
    public void mainScreenLoadsTheServersAndShowsStatusAdsAndThePremiumOffer() throws Exception {
        // With showFirstPremium set, the main screen starts Premium2 by itself when it opens.
        prefs("remote_data").edit().putBoolean("showFirstPremium", true).commit();
        startMain();

        // Frankfurt is the server chosen when none was chosen before; ServerActivityTest finds it
        // stored as id 4.
        assertEquals("Frankfurt", prefs("connection_data").getString("city", null));
        assertEquals(R.drawable.de, shadowOf(main.iv_servers.getDrawable()).getCreatedFromResId());
        assertEquals("The connection is ready", top());
        assertEquals("Tap CONNECT to start :)", main.tv_message_bottom_text.getText().toString());
        assertEquals("Connect", main.btn_connection.getText().toString());
        assertEquals(".Premium2", nextStarted());
        assertTrue(((ViewGroup) main.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void connectWatchesTheRewardedAdAndConnects() throws Exception {
        connectToFreeServer();

        assertEquals("Connected Frankfurt", top());
        assertEquals("Disconnect", main.btn_connection.getText().toString());
        assertEquals(View.VISIBLE, main.ll_main_data.getVisibility());
        assertNotEquals("1KB", main.tv_data_text.getText().toString());
        // One connect adds one to today's date key plus "_connections".
        assertEquals(1, prefs("daily_usage").getLong(today() + "_connections", 0));
    }

    @Test
    public void disconnectMakesTheConnectionReadyAgainAndOffersTheReview() throws Exception {
        connectToFreeServer();
        // Drops the LaunchVPN start, so ReviewActivity is the next started activity read below.
        forgetStarted();

        // While connected, the same button disconnects.
        tapConnect();
        idle(1000);
        settle();

        assertEquals("The connection is ready", top());
        assertEquals("Connect", main.btn_connection.getText().toString());
        assertEquals(".ReviewActivity", nextStarted());
    }

    @Test
    public void usageScreenShowsTheKeptUsage() throws Exception {
        // 2500000 bytes shows as "2MB" in UsageActivity by integer division, next to today's 3
        // connections and the total of 7.
        prefs("daily_usage").edit().putLong(today(), 2500000).putLong(today() + "_connections", 3)
                .putLong("total_connections", 7).commit();
        startMain();
        main.findViewById(R.id.linearLayoutMainHome).performClick();

        UsageActivity usage = startNext(UsageActivity.class);
        assertTrue(texts(usage).containsAll(java.util.Arrays.asList("2MB", "3", "7")));
        usage.findViewById(R.id.ll_usage_back).performClick();
        assertTrue(usage.isFinishing());
    }

    @Test
    public void reviewRatingStoresRateAndOpensTheStorePageWhileLaterOnlyCloses() {
        // Later writes nothing, so the default "false" is what gets read back.
        ReviewActivity later = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        later.findViewById(R.id.btn_review_later).performClick();
        assertTrue(later.isFinishing());
        assertEquals("false", prefs("settings_data").getString("rate", "false"));

        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        review.findViewById(R.id.btn_review_rate).performClick();
        assertEquals("true", prefs("settings_data").getString("rate", "false"));
        assertEquals("market://details?id=com.talbelor.cvpn", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void backendThatRefusesTheCredentialsShowsTheErrorToast() throws Exception {
        // This backend expects a different password from the one the app sends, so it refuses the
        // app's calls.
        prefs("remote_data").edit().putString("API_URL", otherBackend("{\"servers\":[]}", "another password")).commit();
        // Built directly rather than through startMain, because startMain waits for a server to
        // arrive.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(1500);
        settle();
        tapConnect();

        // The app's error toast. Nothing starts and the status stays ready.
        assertEquals("Bir Hata Oluştu!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("The connection is ready", top());
    }

    @Test
    public void theBackendIsAskedWithTheCredentialsThatRemoteConfigServes() throws Exception {
        // A one-server list that the app only gets by sending the password from remote_data, which
        // matches what this backend expects.
        String berlin = "{\"servers\":[{\"id\":7,\"city\":\"Berlin\",\"country\":\"Germany\",\"country_code\":\"DE\",\"type\":\"free\"}]}";
        prefs("remote_data").edit().putString("API_URL", otherBackend(berlin, "another password"))
                .putString("API_PASSWORD", "another password").commit();
        startMain();
        assertEquals("Berlin", main.City);

        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // ServerActivity reads the same remote settings, so its list holds Berlin alone.
        assertEquals(1, loaded(servers.findViewById(R.id.ls_servers_list_light)).getAdapter().getCount());
    }

    @Test
    public void aSlowBackendHoldsNeitherTheScreenNorTheTapUntilItAnswers() throws Exception {
        // The test expects no reply before release(). The finally releases the replies even when
        // an assertion fails.
        SlowNetwork slow = new SlowNetwork();
        prefs("remote_data").edit().putString("API_URL", slow.url()).commit();
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            // Tapped while the server list is still held back: the screen must keep the ready
            // status and show no dialog.
            main.btn_connection.performClick();
            idle(1500);
            settle();
            assertEquals("The connection is ready", top());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            slow.release();
        }
        // After release the held answers arrive, and the tap's dialog appears with Frankfurt
        // chosen.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Frankfurt", main.City);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void paidServerAsksForPremiumWithoutItAndConnectsAtOnceWithIt() throws Exception {
        startMain();
        // Switches the chosen server to a paid one with id "1".
        prefs("connection_data").edit().putString("id", "1").putString("active", "paid").commit();

        tapConnect();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Just Premium Users Can Use This Server. Do You Want Be Premium?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to Premium2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(".Premium2", nextStarted());

        // A monthly product dated today counts as premium; PremiumTest shows this holds through
        // the stored date.
        prefs("premium_data").edit().putString("productID", "monthly")
                .putString("date", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())).commit();
        // Clears the recorded dialogs, so the null check below proves the second tap opened none.
        ShadowDialog.reset();
        tapConnect();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("de.blinkt.openvpn.LaunchVPN", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchDialogCancelDoesNothingAndOkWithoutALoadedAdStillConnects() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup(); // the ad takes a second to come
        main = controller.get();
        // Drains what starting the activity queued, so the null check after cancel sees only
        // starts caused by cancel.
        forgetStarted();

        tapConnect();
        clickInDialog(R.id.cancel);
        // Cancel closes the dialog and starts nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        tapConnect();
        clickInDialog(R.id.okey);
        // Okey without a loaded ad shows this toast and connects anyway.
        assertEquals("Ad is not found. Enjoy VPN", ShadowToast.getTextOfLatestToast());
        assertEquals("de.blinkt.openvpn.LaunchVPN", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionThatNeverReportsConnectedIsGivenUpWhenTheCountdownEnds() throws Exception {
        startMain();
        // No vpnRuns here: the service never gets its start intent, so the connection never
        // reports connected.
        tapConnect();
        clickInDialog(R.id.okey);
        settle();
        assertEquals("Connecting Frankfurt", top());

        // 33000 ms outlasts the connect countdown. After it, the test expects
        // App.connection_status back at 0 and App.isStart false.
        idle(33000);
        settle();
        assertEquals(0, App.connection_status);
        assertFalse(App.isStart);
        assertEquals("The connection is ready", top());
    }

    @Test
    public void choosingAServerWhileConnectedDropsTheConnectionAndShowsTheNewServer() throws Exception {
        connectToFreeServer();
        forgetStarted();
        main.findViewById(R.id.linearLayoutMainServers).performClick();
        // Pausing and stopping main stands for leaving it while ServerActivity is in front;
        // restart and resume bring it back.
        controller.pause().stop();

        ServerActivity servers = startNext(ServerActivity.class);
        ListView list = loaded(servers.findViewById(R.id.ls_servers_list_light));
        // Row 0 is New York, the first free server. Choosing it sets App.abortConnection, as
        // ServerActivityTest checks.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_item).performClick();
        controller.restart().resume();
        idle(1500);
        settle();

        // The test expects the running connection to have been dropped, with the ready status and
        // the US flag shown.
        assertEquals("The connection is ready", top());
        assertEquals(R.drawable.us, shadowOf(main.iv_servers.getDrawable()).getCreatedFromResId());
        assertEquals("New York", main.City);
    }

    @Test
    public void todaysUsageAddsUpEachByteCountUpdate() throws Exception {
        // Seeds 500000 bytes for today before the activity starts.
        prefs("daily_usage").edit().putLong(today(), 500000).commit();
        startMain();

        // The two updates add 1500000 to the seeded 500000, giving the 2000000 bytes and "2MB"
        // checked below.
        main.updateByteCount(400000, 200000, 400000, 200000);
        main.updateByteCount(1000000, 500000, 600000, 300000);
        App.ShowDailyUsage = true;
        until(() -> !App.ShowDailyUsage); // the status thread has shown it

        assertEquals(2000000, prefs("daily_usage").getLong(today(), 0));
        assertEquals("2MB", main.tv_data_today_text.getText().toString());
    }

    @Test
    public void interstitialComesEveryNthScreenChange() throws Exception {
        // With a counter of 3, the stored count reads 1 after start, 2 after the home tap, and
        // wraps to 0 on the servers tap, the third screen change.
        prefs("remote_data").edit().putLong("admobCounterFromRemote", 3).commit();
        startMain();
        assertEquals(1, prefs("interstitiAd").getInt("ads", -1));

        main.findViewById(R.id.linearLayoutMainHome).performClick();
        assertEquals(2, prefs("interstitiAd").getInt("ads", -1));
        main.findViewById(R.id.linearLayoutMainServers).performClick();
        assertEquals(0, prefs("interstitiAd").getInt("ads", -1));
    }

    @Test
    public void darkModeColoursTheMainScreenAndTheServerList() throws Exception {
        // dark_mode is stored as the string "true", not as a boolean.
        prefs("settings_data").edit().putString("dark_mode", "true").commit();
        startMain();
        int dark = app().getResources().getColor(R.color.colorDarkBackground);

        assertEquals(dark, ((ColorDrawable) main.findViewById(R.id.constraintLayoutMain).getBackground()).getColor());
        assertEquals(R.drawable.ic_home_white, shadowOf(main.iv_home.getDrawable()).getCreatedFromResId());

        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // Waits for the dark list to load. In dark mode the dark list is visible and the light one
        // is gone.
        loaded(servers.findViewById(R.id.ls_servers_list_dark));
        assertEquals(dark, ((ColorDrawable) servers.findViewById(R.id.constraintLayoutServers).getBackground()).getColor());
        assertEquals(View.VISIBLE, servers.findViewById(R.id.ls_servers_list_dark).getVisibility());
        assertEquals(View.GONE, servers.findViewById(R.id.ls_servers_list_light).getVisibility());
    }
}
