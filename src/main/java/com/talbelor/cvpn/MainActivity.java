/*
 * This is the main screen of a VPN client. It reads API credentials and ad ids from stored
 * preferences and fetches the server list on a worker thread. On a connect tap it chains two HTTP
 * requests, create-user and then fetch-config, and then lets the connection through directly,
 * behind a premium-only dialog, or behind a rewarded ad. conn() toggles between starting, where
 * start_vpn parses the config into an OpenVPN profile and launches it under a 32-second countdown,
 * and stopping through stop_vpn. State is shared through static fields in App and Data and through
 * SharedPreferences files, which a StatusRefreshThread polls every 500 ms to redraw the button and
 * messages while VPN callbacks update status and usage.
 */
package com.talbelor.cvpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The VPN state and byte-count listeners are registered in onResume and removed in onStop, so
 * those callbacks reach this activity only between the two. Rewarded-ad events arrive here because
 * onCreate sets this activity as the ad's listener.
 */
public class MainActivity extends AppCompatActivity implements VpnStatus.ByteCountListener, VpnStatus.StateListener, RewardedVideoAdListener  {
/**
 * Holds the StatusRefreshThread started at the end of onCreate; that thread's loop checks this
 * field's interrupt flag to decide when to stop.
 */
Thread thread;
    /**
     * Created anew by each start in conn() and cancelled on connection, on timeout, on a user
     * stop, or by the refresh thread's abort handling; it is null until the first start.
     */
    CountDownTimer ConnectionTimer;
    /**
     * Binder interface to the OpenVPN service, set and cleared by mConnection; while it is null,
     * stop_vpn skips stopping the service and removing the saved profile.
     */
    IOpenVPNServiceInternal mService;
    /**
     * Profile built by start_vpn from the parsed config, named Build.MODEL, and looked up again by
     * that name in stop_vpn.
     */
    VpnProfile vp;
    ConfigParser cp;
    ProfileManager pm;
    FirebaseAnalytics mFirebaseAnalytics;
    Retrofit retrofit;
    String baseUrl;
    /**
     * Reassigned to whichever preference file the caller opened last ("remote_data" or
     * "connection_data"), so it is only read right after being set.
     */
    SharedPreferences SharedAppDetails;
    /**
     * Analytics instance id, sent with the create-user request.
     */
    String currentuser;
    String android_id;
    /**
     * Access token written by Create.doInBackground on a successful response.
     */
    String token;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Server list from the most recent getFileDetails run, written on a worker thread.
     */
    CountryList countryList  = null;

    InputStream inputStream;
    BufferedReader bufferedReader;
    /**
     * Date key in day-month-year form with a text month, formatted once in onCreate and used as a
     * prefix for connection counts and as the key for today's byte total in "daily_usage"; it
     * keeps its value for the activity's lifetime.
     */
    String TODAY;


    ConstraintLayout constLayoutMain;
    ImageView iv_home;
    ImageView iv_servers;
    ImageView iv_data;
    TextView tv_data_name;
    TextView tv_data_text;
    TextView tv_message_top_text;
    TextView tv_message_bottom_text;
    Button btn_connection;
    TextView tv_data_today;
    TextView tv_data_today_text;
    TextView tv_data_today_name;
    LinearLayout ll_text_bubble;
    LinearLayout ll_main_data;
    LinearLayout ll_main_today;
    Animation fade_in_1000;
    Animation fade_out_1000;
    LottieAnimationView la_animation;
    /**
     * Gates stopping: conn() stops an active attempt only while this is true. It turns true when
     * the countdown reaches 20 or on CONNECTED, and false when a new connection starts.
     */
    boolean EnableConnectButton = false;
    int progress = 0;

    //API AUTH, from Remote Config
    String username;
    String password;
    /**
     * onResume sets this to true unless FileID is empty; the refresh thread updates the button,
     * messages and usage panel only while it is true.
     */
    boolean hasFile = false;
    String FileID = "NULL";
    /**
     * OpenVPN config text from the last GetOvpn response; when it is null, conn() opens the server
     * list instead of connecting.
     */
    String File = "NULL";
    /**
     * City and country code of the chosen server, loaded from "connection_data"; the refresh
     * thread lowercases Image and uses it as a drawable name for the flag.
     */
    String City = "NULL";
    String Image = "NULL";
    /**
     * Kept as the text "true" or "false" from "settings_data" and compared as a string in
     * onResume.
     */
    String DarkMode = "false";

    /**
     * Logs a Facebook tutorial-completion app event and flushes it straight away; onCreate calls
     * it on every creation.
     */
    public void logTutorialCompletionEvent() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("fb_mobile_tutorial_completion");
        logger.flush();
    }

    /**
     * Unregisters the listeners that onResume adds, so the VPN status callbacks stop updating
     * views while the activity is stopped; the service itself is unbound earlier, in onPause.
     */
    @Override
    protected void onStop() {
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        super.onStop();
    }



    /**
     * A missing productID means not premium. Otherwise the "yyyy-MM-dd" expiry, read as midnight,
     * is compared with now in whole days truncated toward zero, and any value above -1 counts. For
     * example, 12 hours past the expiry midnight gives -12h/24 = 0 days and is still premium,
     * while 30 hours past gives -1 and is not.
     */
    public boolean isPremium() {

        SharedPreferences premium_data = getSharedPreferences("premium_data", 0); // 0 - for private mode
        String date = premium_data.getString("date", "null");
        String productID = premium_data.getString("productID", "null");

        if(productID.equals("null")) {
            return false;
        }


        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date c = Calendar.getInstance().getTime();
        Date endDate = null;
        try {
            endDate = myFormat.parse(date);
            System.out.println(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // difference is expiry minus now in milliseconds; negative once the expiry moment has
        // passed.
        long difference = endDate.getTime() - c.getTime();
        long days = ((((difference / 1000) / 60) / 60) / 24);

        return days > -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Re-reads the theme and selected server every time the activity returns to the foreground,
     * rebinds the service that onPause unbound, and re-adds the listeners that onStop removed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);
        DarkMode = settings_data.getString("dark_mode", "false");

        // iv_home and iv_servers are found in onCreate, which always runs before the first
        // onResume, so they are set here.
        constLayoutMain = findViewById(R.id.constraintLayoutMain);
        // set the background color

        if(DarkMode.equals("true")) {
            constLayoutMain.setBackgroundColor(getResources().getColor(R.color.colorDarkBackground));
            iv_home.setImageResource(R.drawable.ic_home_white);
            iv_servers.setImageResource(R.drawable.ic_go_forward_white);
        }
        else {
            constLayoutMain.setBackgroundColor(getResources().getColor(R.color.colorLightBackground));
            iv_home.setImageResource(R.drawable.ic_home);
            iv_servers.setImageResource(R.drawable.ic_go_forward);
        }

        // The extra fetch runs only while both Data flags are false; onCreate sets both to true
        // before any onResume of this instance.
        if(!Data.isAppDetails && !Data.isConnectionDetails){
            try {
                // This try only catches failures to create or start the thread; exceptions inside
                // getFileDetails happen on the new thread and are not logged here.
                new Thread(this::getFileDetails).start();
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putString("device_id", App.device_id);
                bundle.putString("exception", "MA1"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle);
            }
        }

        SharedPreferences connData = getSharedPreferences("connection_data", MODE_PRIVATE);

        // Default "NA" when no server has been stored yet; getFileDetails refreshes these once it
        // has saved a server.
        City = connData.getString("city","NA");
        Image = connData.getString("image", "NA");

        if(!FileID.isEmpty())
            hasFile= true;
        else
            hasFile = false;


        try {
            // Listeners are added before binding so the state and byte counts begin arriving as
            // soon as the service reports them.
            VpnStatus.addStateListener(this);
            VpnStatus.addByteCountListener(this);
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.setAction(OpenVPNService.START_SERVICE);
            // BIND_AUTO_CREATE creates the service if needed; mConnection fills in mService
            // asynchronously, so mService may still be null right after this returns.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("device_id", App.device_id);
            bundle.putString("exception", "MA2"+e.toString());
            mFirebaseAnalytics.logEvent("app_param_error", bundle);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Each closing, leaving, failing or completing event preloads the next rewarded ad so one is
     * ready for the next connect tap.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    /**
     * Earning the reward is what starts the connection: the watch dialog shows the ad and only
     * this callback calls conn().
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        conn();
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        loadRewardedVideoAd();
    }

    /** Runs on a worker thread: getServers.get() waits there for the server list, not on the UI thread. */
    void getFileDetails(){
        // GetServers runs on the AsyncTask executor, and get() blocks this worker thread until
        // doInBackground returns. countryList stays null if the request fails or the wait throws.
        GetServers getServers = new GetServers(username,password);
        getServers.execute((Void) null);

        // Reset before waiting so a failed fetch leaves null rather than the previous list.
        countryList  = null;
        try {
            countryList  = getServers.get();
            if (countryList != null && !countryList.response.isEmpty()) {
                System.out.println(countryList .response.get(0).city);
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A server is stored only while none is chosen, so the user's choice stays.
        if(countryList!=null && !getSharedPreferences("connection_data", MODE_PRIVATE).contains("id")){
            // Every server is written in turn to the same keys, so the last entry of the list is
            // the one that stays stored. For example, with three servers the third one's id, city,
            // code and type remain, and "ip" and "signal" are reset to "NULL".
            for (int i = 0; i<countryList.response.size(); i ++){

                String ID = String.valueOf(countryList.response.get(i).id);
                String City = String.valueOf(countryList.response.get(i).city);
                String Country = String.valueOf(countryList.response.get(i).country);
                String Image = String.valueOf(countryList.response.get(i).countryCode);
                // "type" is stored as "active"; the connect handler treats the value "paid" as
                // premium-only.
                String Active = String.valueOf(countryList.response.get(i).type);
                try {
                    SharedAppDetails = getSharedPreferences("connection_data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = SharedAppDetails.edit();
                    editor.putString("id", ID);
                    editor.putString("city", City);
                    editor.putString("country", Country);
                    editor.putString("image", Image);
                    editor.putString("ip", "NULL");
                    editor.putString("active", Active);
                    editor.putString("signal", "NULL");
                    editor.apply();
                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("device_id", App.device_id);
                    bundle.putString("exception", "WA8"+e.toString());
                    mFirebaseAnalytics.logEvent("app_param_error", bundle);
                }
            }
            // Reads back what the loop just saved so City and Image match the stored server.
            SharedPreferences connData = getSharedPreferences("connection_data", MODE_PRIVATE);
            // Assigned on the UI thread because the refresh thread reads City and Image there.
            runOnUiThread(() -> {
                City = connData.getString("city", "NA");
                Image = connData.getString("image", "NA");
            });
        }
    }

    /**
     * Pairs with the bindService in onResume; unbinding here means mService is cleared whenever
     * the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
    }

    /**
     * Moves the whole task to the background instead of finishing, so the activity, its timer and
     * the refresh thread keep running.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }


    /**
     * The ad unit id comes from "remote_data", falling back to the text "null"; the result arrives
     * through the RewardedVideoAdListener callbacks above.
     */
    private void loadRewardedVideoAd() {
        SharedAppDetails = getSharedPreferences("remote_data", MODE_PRIVATE);
        String ADMOB_REWARDED_ID = SharedAppDetails.getString("ADMOB_REWARDED_ID", "null");
        mRewardedVideoAd.loadAd(ADMOB_REWARDED_ID,
                new AdRequest.Builder().build());
    }

    /**
     * Builds a new interstitial on every call and shows it from onAdLoaded, so the ad appears only
     * after loading completes, and not at all if loading fails.
     */
    public void interstitial() {

            SharedAppDetails = getSharedPreferences("remote_data", MODE_PRIVATE);
            String ADMOB_INTERSTITAL_ID = SharedAppDetails.getString("ADMOB_INTERSTITAL_ID", "null");
            final InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(ADMOB_INTERSTITAL_ID);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                                              @Override
                                              public void onAdLoaded() {
                                                  super.onAdLoaded();
                                                  mInterstitialAd.show();
                                              }
                                          }
            );

    }


    /**
     * Counts ad-eligible events for non-premium users in "interstitiAd"/"ads" and shows an
     * interstitial when the count reaches the remote limit (default 5), storing 0 in that case.
     * For example, a stored 4 becomes 5, reaches 5, shows an ad and stores 0, while a stored 1
     * simply becomes 2.
     */
    public void adCounter() {
        if(!isPremium()){
            int counter = 0;
            SharedAppDetails = getSharedPreferences("remote_data", MODE_PRIVATE);
            long admobCounterFromRemote = SharedAppDetails.getLong("admobCounterFromRemote", 5);
            SharedPreferences interstitiAd = getSharedPreferences("interstitiAd", MODE_PRIVATE);
            int ad = interstitiAd.getInt("ads", 0);
            ad = ad + counter;
            System.out.println("adım 1: " + ad);
            ad = ad + 1;
            System.out.println("adım 2: " + ad);
            if(ad >= admobCounterFromRemote){
                ad = counter;
                System.out.println("adım 3: " + ad);
                interstitial();
            }
            SharedPreferences.Editor editor = interstitiAd.edit();
            System.out.println("adım 4: " + ad);
            editor.putInt("ads", ad);
            // commit writes synchronously, so the new count is on disk before the next event reads
            // it.
            editor.commit();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // API address, credentials and ad ids come from "remote_data"; the Retrofit client built
        // further down uses baseUrl, and every request task depends on that client.
        SharedAppDetails = getSharedPreferences("remote_data", MODE_PRIVATE);
        baseUrl = SharedAppDetails.getString("API_URL", "https://api.example/android/");
        username = SharedAppDetails.getString("API_USERNAME", "");
        password = SharedAppDetails.getString("API_PASSWORD", "");

        // Opens the premium screen on each start for non-premium users unless "showFirstPremium"
        // is stored as false.
        if (!isPremium()){
            boolean showPremiumStart = SharedAppDetails.getBoolean("showFirstPremium", true);
            if(showPremiumStart){
                Intent intent = new Intent(getApplicationContext(),  Premium2.class);
                startActivity(intent);
            }
        }

       adCounter();



        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        View ll_adMobView = findViewById(R.id.adMobView);

        logTutorialCompletionEvent();

        currentuser = FirebaseAnalytics.getInstance(this).getFirebaseInstanceId();
        // The device's ANDROID_ID, sent with both the create-user and fetch-config requests.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        TODAY = df.format(c);



        // Notifications received while the app is in the foreground are shown as system
        // notifications; Create later reads this SDK's subscription user id.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        Typeface fontMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface fontBold= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");


        iv_home = findViewById(R.id.iv_home);
        iv_servers = findViewById(R.id.iv_servers);
        iv_data = findViewById(R.id.iv_data);
        ll_text_bubble = findViewById(R.id.ll_text_bubble);
        ll_main_data = findViewById(R.id.ll_main_data);
        ll_main_today = findViewById(R.id.ll_main_today);
        tv_message_top_text = findViewById(R.id.tv_message_top_text);
        tv_message_bottom_text = findViewById(R.id.tv_message_bottom_text);
        tv_data_text = findViewById(R.id.tv_data_text);
        tv_data_name = findViewById(R.id.tv_data_name);
        btn_connection = findViewById(R.id.btn_connection);
        la_animation = findViewById(R.id.la_animation);

        tv_data_today = findViewById(R.id.tv_data_today);
        tv_data_today_text = findViewById(R.id.tv_data_today_text);
        tv_data_today_name = findViewById(R.id.tv_data_today_name);

        fade_in_1000 = AnimationUtils.loadAnimation(this, R.anim.fade_in_1000);
        fade_out_1000 = AnimationUtils.loadAnimation(this, R.anim.fade_out_1000);
        // The fade-in is attached to the bubble without being started here.
        ll_text_bubble.setAnimation(fade_in_1000);
        tv_message_top_text.setTypeface(fontMedium);
        tv_message_bottom_text.setTypeface(fontMedium);
        btn_connection.setTypeface(fontBold);
        tv_data_text.setTypeface(fontRegular);
        tv_data_name.setTypeface(fontMedium);



        tv_data_today.setTypeface(fontMedium);
        tv_data_today_text.setTypeface(fontRegular);
        tv_data_today_name.setTypeface(fontMedium);
        // Setting both flags enables the two navigation taps below and makes later onResume calls
        // skip their own server fetch.
        Data.isAppDetails = true;
        Data.isConnectionDetails = true;


        // Home opens the usage screen and counts toward the interstitial limit; the tap does
        // nothing while Data.isAppDetails is false.
        findViewById(R.id.linearLayoutMainHome).setOnClickListener(clickedView -> {
            if (Data.isAppDetails) {
                adCounter();
                startActivity(new Intent(MainActivity.this, UsageActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });

        findViewById(R.id.linearLayoutMainServers).setOnClickListener(clickedView -> {
            if (Data.isConnectionDetails) {
                adCounter();
                startActivity(new Intent(MainActivity.this, ServerActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });


        Handler handler = new Handler();
        // After one second both navigation panels are made visible and slide down into place.
        handler.postDelayed(() -> {
            startAnimation(MainActivity.this, R.id.linearLayoutMainHome, R.anim.anim_slide_down, true);
            startAnimation(MainActivity.this, R.id.linearLayoutMainServers, R.anim.anim_slide_down, true);

        }, 1000);

        /* Connection Button */



        // The requests are awaited on a worker thread; the dialogs and the connection run on the UI thread.
        btn_connection.setOnClickListener(v -> new Thread(() -> {

            // A null result from either request, such as a failed HTTP call, makes the field
            // access on user or ovpnFile throw; that lands in the outer catch, which shows a toast
            // on the UI thread.
            try {
                MainActivity.Create create = new MainActivity.Create(username,password);
                create.execute((Void) null);

                User user  = null;
                try {
                    user = create.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The second request needs the access token from the first, so the two tasks run
                // strictly one after the other.
                GetOvpn getOvpn = new GetOvpn(username, password, user.response.accessToken);
                getOvpn.execute((Void) null);

                Ovpn ovpnFile = null;
                try {
                    ovpnFile =  getOvpn.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // File is written on this worker thread before the UI lambda is posted, and conn()
                // then reads it on the UI thread.
                File  = ovpnFile.response.ovpnFile;
                runOnUiThread(() -> {
                    // Premium users connect or disconnect directly; others hit a premium-server
                    // check and then a rewarded-ad prompt. When already connected (status 2),
                    // every path calls conn(), which then disconnects.
                    if(isnotpremium()){
                        SharedPreferences getInfoData = getSharedPreferences("connection_data", MODE_PRIVATE);
                        // "paid" marks a premium-only server; the default "1" applies when no
                        // server has been stored.
                        String active = getInfoData.getString("active","1");

                        if(active.equals("paid")){
                            if (App.connection_status != 2) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("Attention");
                                builder.setMessage("Just Premium Users Can Use This Server. Do You Want Be Premium?");
                                builder.setNegativeButton("No", null);
                                builder.setPositiveButton("OK", (dialogInterface, i) -> {
                                    Intent intent = new Intent(MainActivity.this, Premium2.class);
                                    startActivity(intent);
                                });
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                conn();
                            }
                        }
                        else {
                            if (App.connection_status != 2) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                View view = getLayoutInflater().inflate(R.layout.watch, null);
                                builder.setView(view);
                                final Button cancel = view.findViewById(R.id.cancel);
                                final Button okey = view.findViewById(R.id.okey);
                                final AlertDialog dialog2 = builder.create();
                                // The watch dialog offers to play a rewarded ad; Cancel just
                                // dismisses it without connecting.
                                cancel.setOnClickListener(clicked -> dialog2.dismiss());

                                okey.setOnClickListener(clicked -> {
                                    // With an ad loaded, the connection waits for onRewarded; with
                                    // none loaded, the user is told so and connected immediately.
                                    if(mRewardedVideoAd.isLoaded()) {
                                        mRewardedVideoAd.show();
                                    }
                                    else {
                                        Toast.makeText(this, "Ad is not found. Enjoy VPN", Toast.LENGTH_LONG).show();
                                        conn();
                                    }
                                    dialog2.dismiss();
                                });
                                dialog2.show();
                            }
                            else {
                                conn();
                            }
                        }
                    }
                    else {
                        conn();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Hata: " + e.toString());
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Bir Hata Oluştu!!", Toast.LENGTH_LONG).show());
            }
        }).start());



        // The banner is added only for non-premium users, and the adMobView container must be a
        // RelativeLayout for this cast to succeed.
        if(!isPremium()){
            AdView mAdView = new AdView(getApplicationContext());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(SharedAppDetails.getString("ADMOB_BANNER_ID", "null"));
            ((RelativeLayout) ll_adMobView).addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }


        MobileAds.initialize(this,
                "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // One rewarded-ad instance per activity, with this activity handling its events; it is
        // only preloaded for non-premium users.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        if(!isPremium()){
            loadRewardedVideoAd();
        }

        // Retrofit requires baseUrl to end with "/"; Create, GetOvpn and GetServers all use this
        // client, so it must exist before the fetch below starts.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Initial server fetch, run regardless of the Data flags, so a server is stored before the
        // first connect.
        new Thread(this::getFileDetails).start();

        // Started last, after every view field is found, because its first UI pass reads those
        // fields.
        thread = new StatusRefreshThread(MainActivity.this);
        thread.start();
    }

    /**
     * Toggle keyed on App.isStart. When idle, it needs a config and a network, then starts the
     * VPN, swaps panels (today out at 500 ms, data in at 1000 ms) and starts a countdown. When
     * started, it only acts while EnableConnectButton is true and reverses all of that. With no
     * network, nothing happens here.
     */
    public void conn() {
        if (!App.isStart) {
            if (File != null) {
                if (hasInternetConnection()) {
                    try {
                        /* Parse data from server and start vpn connection */
                        start_vpn(File);

                        new Handler().postDelayed(() -> {


                            startAnimation(MainActivity.this, R.id.ll_main_today, R.anim.slide_down_800, false);

                        }, 500);

                        new Handler().postDelayed(() -> {

                            startAnimation(MainActivity.this, R.id.ll_main_data, R.anim.slide_up_800, true);

                        }, 1000);

                        startAnimation(MainActivity.this, R.id.la_animation, R.anim.fade_in_1000, true);
                        la_animation.cancelAnimation();
                        la_animation.setAnimation(R.raw.vpnconnect);
                        la_animation.playAnimation();

                        progress = 10;
                        // The timer ticks once a second and decrements App.CountDown from 30. If
                        // no connection is seen by the tick where it reaches 1 (the 29th), the
                        // attempt is abandoned; the 32-second length only needs to outlast those
                        // ticks, so onFinish is left empty.
                        App.CountDown = 30;
                        try {

                            ConnectionTimer = new CountDownTimer(32000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    App.CountDown = App.CountDown - 1;
                                    System.out.println("app.con.sta: " + App.connection_status);
                                    // App.connection_status becomes 2 in updateState. The
                                    // remaining count is saved as "connection_time", so a
                                    // connection made when CountDown is 25 stores "25".
                                    if (App.connection_status == 2) {
                                        ConnectionTimer.cancel();

                                        SharedPreferences settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings_data.edit();
                                        editor.putString("connection_time", String.valueOf(App.CountDown));
                                        editor.apply();

                                        // A fast connection (20 or more ticks left, i.e. within
                                        // about 10 s) opens the review screen one second later,
                                        // unless "rate" is already set to something other than
                                        // "false".
                                        if(App.CountDown >= 20 && settings_data.getString("rate", "false").equals("false")){
                                            new Handler().postDelayed(() -> {
                                                Intent intent = new Intent(MainActivity.this, ReviewActivity.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                                            }, 1000);
                                        }


                                        startAnimation(MainActivity.this, R.id.la_animation, R.anim.fade_out_1000, false);
                                    }
                                    // From about 10 ticks in, conn() accepts a stop, and the
                                    // refresh thread shows "Cancel" instead of "Connecting".
                                    if (App.CountDown <= 20) {
                                        EnableConnectButton = true;
                                    }
                                    // The timeout path does the same stop and panel swap as a
                                    // manual disconnect, then clears App.isStart so the next tap
                                    // starts again.
                                    if (App.CountDown <= 1) {
                                        ConnectionTimer.cancel();
                                        startAnimation(MainActivity.this, R.id.la_animation, R.anim.fade_out_500, false);
                                        try {
                                            stop_vpn();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startAnimation(MainActivity.this, R.id.ll_main_data, R.anim.slide_down_800, false);
                                                }
                                            }, 500);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startAnimation(MainActivity.this, R.id.ll_main_today, R.anim.slide_up_800, true);
                                                }
                                            }, 1000);

                                            startAnimation(MainActivity.this, R.id.la_animation, R.anim.fade_in_1000, true);
                                            la_animation.cancelAnimation();
                                            la_animation.setAnimation(R.raw.loginvpn);
                                            la_animation.playAnimation();

                                            // Tells the refresh thread to redraw today's usage
                                            // once on its next pass.
                                            App.ShowDailyUsage = true;
                                        } catch (Exception e) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("device_id", App.device_id);
                                            bundle.putString("exception", "MA3"+e.toString());
                                            mFirebaseAnalytics.logEvent("app_param_error", bundle);
                                        }
                                        App.isStart = false;
                                    }
                                }

                                public void onFinish() {

                                }
                            };
                        } catch (Exception e) {
                            Bundle bundle = new Bundle();
                            bundle.putString("device_id", App.device_id);
                            bundle.putString("exception", "MA4"+e.toString());
                            mFirebaseAnalytics.logEvent("app_param_error", bundle);
                        }
                        // Started after construction; App.isStart is set only after start_vpn has
                        // returned, which overrides the false that start_vpn itself stores.
                        ConnectionTimer.start();

                        // Blocks stopping until the countdown or a CONNECTED state enables it.
                        EnableConnectButton = false;
                        App.isStart = true;
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", App.device_id);
                        bundle.putString("exception", "MA5"+e.toString());
                        mFirebaseAnalytics.logEvent("app_param_error", bundle);
                    }
                }
            } else {

                // No config yet, so the user is sent to pick a server.
                Intent intent = new Intent(MainActivity.this, ServerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        } else {
            // Taps while EnableConnectButton is false are ignored, so a just-started attempt can't
            // be stopped in its first ten ticks.
            if (EnableConnectButton) {

                try {

                    stop_vpn();


                    try{
                        ConnectionTimer.cancel();
                    } catch (Exception e){
                        // the timer may not have been created yet
                    }

                    // Panel swap in reverse order: the data panel goes out at 500 ms and the today
                    // panel comes in at 1000 ms.
                    new Handler().postDelayed(() -> {
                        startAnimation(MainActivity.this, R.id.ll_main_data, R.anim.slide_down_800, false);
                        ll_main_data.setVisibility(View.INVISIBLE);
                    }, 500);

                    new Handler().postDelayed(() -> {
                        startAnimation(MainActivity.this, R.id.ll_main_today, R.anim.slide_up_800, true);

                    }, 1000);

                    startAnimation(MainActivity.this, R.id.la_animation, R.anim.fade_in_1000, true);
                    la_animation.cancelAnimation();
                    la_animation.setAnimation(R.raw.loginvpn);
                    la_animation.playAnimation();

                    SharedPreferences settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);
                    // "connection_time" holds the countdown left at the last connect, stored as a
                    // string. A value of 20 or more offers the review screen and resets it to "0",
                    // so each fast connection prompts at most once.
                    long loadedCountDown = Long.valueOf(settings_data.getString("connection_time", "0"));

                    if(loadedCountDown >= 20){
                        SharedPreferences.Editor editor = settings_data.edit();
                        editor.putString("connection_time", "0");
                        editor.apply();

                        if(settings_data.getString("rate", "false").equals("false")){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(MainActivity.this, ReviewActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                                }
                            }, 500);
                        }
                    }

                    App.ShowDailyUsage = true;
                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("device_id", App.device_id);
                    bundle.putString("exception", "MA6"+e.toString());
                    mFirebaseAnalytics.logEvent("app_param_error", bundle);


                }

                // Cleared even when the stop threw, so the next tap always takes the start branch.
                App.isStart = false;

            }
        }
    }

    /**
     * Creates a user on the API with Basic auth built from the stored credentials. It sends the
     * device id, analytics id, push subscription id and selected server id (default "1"), stores
     * the access token in the outer token field, and returns the body, or null on a non-success
     * code or an IOException.
     */
    class Create extends AsyncTask<Void, Void, User> {
        private String username;
        private String password;

        Create(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected User doInBackground(Void... voids) {

            final Api api = retrofit.create(Api.class);
            // Basic auth header: "username:password" encoded as Base64 on one line with NO_WRAP,
            // using the platform default charset for getBytes.
            final String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            String deviceId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            SharedPreferences getInfoData = getSharedPreferences("connection_data", MODE_PRIVATE);
            String servers_id = getInfoData.getString("id", "1");

            System.out.println("Current User: " + currentuser);

            Call<User> call = api.createUser(basicAuth, new CreateUser(android_id, currentuser, deviceId, servers_id));
            try {
                // execute() is synchronous; it runs on the AsyncTask background thread and blocks
                // until the response arrives.
                Response<User> response = call.execute();
                if(response.isSuccessful()) {
                    User user = response.body();
                    token = user.response.accessToken;
                    return user;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the OpenVPN config for the selected server, sending the token separately from the
     * Basic header. The click handler reads response.ovpnFile from the returned body; the result
     * is null on failure.
     */
    class GetOvpn extends AsyncTask<Void, Void, Ovpn> {
        private String username;
        private String password;
        private String token;

        GetOvpn(String username, String password, String token) {
            this.username = username;
            this.password = password;
            this.token = token;
        }

        @Override
        protected Ovpn doInBackground(Void... voids) {
            final Api api = retrofit.create(Api.class);
            final String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);

            SharedPreferences getInfoData = getSharedPreferences("connection_data", MODE_PRIVATE);
            String server_id = getInfoData.getString("id", "1");

            UserSend userSend = new UserSend(android_id, server_id);

            Call<Ovpn> call = api.user(basicAuth, token, userSend);
            try {
                Response<Ovpn> response = call.execute();
                if(response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Fetches the server list with the same Basic auth header; it returns null on a non-success
     * code or an IOException, and getFileDetails then skips storing anything.
     */
    class GetServers extends AsyncTask<Void, Void, CountryList> {
        private String username;
        private String password;

        GetServers(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected CountryList doInBackground(Void... voids) {
            Call<CountryList> call = retrofit
                    .create(Api.class)
                    .getServers("Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
            try {
                Response<CountryList> response = call.execute();
                if(response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private boolean isnotpremium ()
    {
        return !isPremium();
    }

    /**
     * Returns true if any network entry named WIFI or MOBILE, compared case-insensitively, is
     * connected; other types do not count. If the scan throws, the error is logged and the same
     * check runs on whatever flags were set before the failure.
     */
    final boolean hasInternetConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
            if (haveConnectedWifi || haveConnectedMobile) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            Bundle bundle = new Bundle();
            bundle.putString("device_id", App.device_id);
            bundle.putString("exception", "MA10"+e.toString());
            mFirebaseAnalytics.logEvent("app_param_error", bundle);
        }
        if (haveConnectedWifi || haveConnectedMobile) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Each call is one connect attempt. It updates usage counters, sets status 1, parses the
     * config into a VpnProfile, adds excluded apps, sets the name and credentials, saves it with
     * ProfileManager and launches LaunchVPN for it by UUID. Each step logs its own failure and
     * continues.
     */
    private void start_vpn(String ovpnFile) {

        SharedPreferences daily_usage = getSharedPreferences("daily_usage", MODE_PRIVATE);
        // Counters are bumped for every attempt, even if connecting later fails; for example,
        // today 2 and total 40 become 3 and 41.
        long connectionsToday = daily_usage.getLong(TODAY + "_connections", 0);
        long connectionsTotal = daily_usage.getLong("total_connections", 0);

        SharedPreferences.Editor editor = daily_usage.edit();
        editor.putLong(TODAY + "_connections", connectionsToday+1);
        editor.putLong("total_connections", connectionsTotal+1);
        editor.apply();



        Bundle bundle = new Bundle();
        bundle.putString("device_id", App.device_id);
        bundle.putString("city", City);
        mFirebaseAnalytics.logEvent("app_param_country", bundle);



        // Status 1 is set before parsing so the refresh thread shows "Connecting" right away.
        App.connection_status = 1;
        try {

            inputStream = null;
            bufferedReader = null;

            try{
                // The config text is fed to the parser as UTF-8 bytes through an in-memory stream.
                inputStream = new ByteArrayInputStream(ovpnFile.getBytes(Charset.forName("UTF-8")));
            } catch (Exception e){
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA11"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);
            }


            try{
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            }catch (Exception e){
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA12"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);
            }

            cp = new ConfigParser();

            try{
                cp.parseConfig(bufferedReader);
            } catch (Exception e) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA13"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);

            }

            // convertProfile turns whatever parseConfig read into the profile used below.
            vp = cp.convertProfile();
            // With this flag set, mAllowedAppsVpn acts as a list of apps kept off the tunnel
            // rather than the only apps allowed on it.
            vp.mAllowedAppsVpnAreDisallowed = true;


            SharedPreferences app_values = getSharedPreferences("app_values", MODE_PRIVATE);
            String app_data_string = app_values.getString("app_details", "NA");
            EncryptData decryptor = new EncryptData();
            // The stored "app_details" (default "NA") is decrypted by EncryptData and read as
            // JSON. The optional "blocked" array and three fixed package names are added to the
            // list, but a JSONException skips all of them, the fixed ones included.
            String appData = decryptor.decrypt(app_data_string);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(appData);
                JSONArray blocked = jsonObject.optJSONArray("blocked");
                List<String> blockedApps = new ArrayList<String>();
                for (int i = 0; blocked != null && i < blocked.length(); i++) {
                    blockedApps.add(blocked.getString(i));
                }
                blockedApps.add("com.utorrent.client");
                blockedApps.add("com.torrent.client");
                blockedApps.add("com.tor.client");

                for (int i = 0; i < blockedApps.size(); i++) {
                    vp.mAllowedAppsVpn.add(blockedApps.get(i));

                }
            } catch (JSONException e) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA14"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);
            }

            try{
                // Build.MODEL is the name that the lookup below and stop_vpn use to find this
                // profile again.
                vp.mName = Build.MODEL;
            } catch (Exception e){
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA15"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);
            }

            // Login credentials come from Data and are not part of the downloaded config.
            vp.mUsername = Data.FileUsername;
            vp.mPassword = Data.FilePassword;

            try{
                pm = ProfileManager.getInstance(this);
                pm.addProfile(vp);
                pm.saveProfileList(this);
                pm.saveProfile(this, vp);
                // Looked up again by name after saving so the UUID passed to LaunchVPN belongs to
                // the stored profile.
                vp = pm.getProfileByName(Build.MODEL);
                Intent intent = new Intent(getApplicationContext(), LaunchVPN.class);
                intent.putExtra(LaunchVPN.EXTRA_KEY, vp.getUUID().toString());
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
                // conn() sets App.isStart to true after this returns, so this value holds only
                // when start_vpn is called from elsewhere.
                App.isStart = false;
            } catch (Exception e){
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA16"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);
            }




        } catch (Exception e) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("device_id", App.device_id);
            bundle1.putString("exception", "MA17"+e.toString());
            mFirebaseAnalytics.logEvent("app_param_error", bundle1);
        }
    }

    /**
     * Status 0 is set first so the refresh thread shows "Connect" at once. The abort flag and the
     * disconnected mark go to the VPN library. The service stop and profile removal by Build.MODEL
     * run only while bound, so an unbound stop leaves the profile saved.
     */
    public void stop_vpn() {
        App.connection_status = 0;
        OpenVPNService.abortConnectionVPN = true;
        ProfileManager.setConntectedVpnProfileDisconnected(this);

        if (mService != null) {
            try {
                mService.stopVPN(false);
            } catch (RemoteException e) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA18"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);
            }
            try{
                pm = ProfileManager.getInstance(this);
                vp = pm.getProfileByName(Build.MODEL);
                pm.removeProfile(this, vp);
            } catch (Exception e){
                Bundle bundle1 = new Bundle();
                bundle1.putString("device_id", App.device_id);
                bundle1.putString("exception", "MA17"+e.toString());
                mFirebaseAnalytics.logEvent("app_param_error", bundle1);
            }
        }
    }
    /**
     * Set up as a field initializer so onResume can bind with it and onPause can unbind it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);

        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Called by VpnStatus, and only the "CONNECTED" state is handled. It sets status 2, which the
     * countdown timer polls to stop, plays the connected animation after one second, and enables
     * the button so the next tap disconnects.
     */
    @Override
    public void updateState(final String state, String logMessage, int localizedResId, ConnectionStatus level) {
        runOnUiThread(() -> {
            System.out.println("State is: " + state);
            if (state.equals("CONNECTED")) {
                App.isStart = true;
                App.connection_status = 2;
                new Handler().postDelayed(new ConnectedAnimationRunnable(MainActivity.this), 1000);


                EnableConnectButton = true;



            }
        });
    }

    @Override
    public void setConnectedVPN(String s) {

    }

    /**
     * in and out are totals for the session; only the diffs are added to today's stored total so
     * repeated callbacks don't double count.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

        final long totalCount = in + out;

        SharedPreferences daily_usage = getSharedPreferences("daily_usage", MODE_PRIVATE);
        // One read-modify-apply per callback on the TODAY key; the refresh thread shows this total
        // after a disconnect.
        daily_usage.edit().putLong(TODAY, daily_usage.getLong(TODAY, 0) + diffIn + diffOut).apply();

        runOnUiThread(() -> {
            // Decimal units with integer division: under 1000 bytes shows "1KB", up to 1,000,000
            // shows whole KB, and above that whole MB. For example, 999,999 gives "999KB", exactly
            // 1,000,000 gives "1000KB" and 2,500,000 gives "2MB".
            if (totalCount < 1000) {
                tv_data_text.setText("1KB");
                tv_data_name.setText("USED");

            } else if(totalCount >= 1000 && totalCount <= 1000000){
                tv_data_text.setText(totalCount/1000 + "KB");
                tv_data_name.setText("USED");
            }
            else {
                tv_data_text.setText(totalCount/1000000 + "MB");
                tv_data_name.setText("USED");

            }

        });

    }

    /**
     * Looks the view up in this activity whatever context is passed; the context is used only to
     * load the animation. isShow sets VISIBLE or INVISIBLE before the animation starts.
     */
    public void startAnimation(Context context, int view, int animate, boolean isShow) {
        View ll = findViewById(view);
        if(isShow) {
            ll.setVisibility(View.VISIBLE);
        }
        else {
            ll.setVisibility(View.INVISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation(context, animate );
        ll.startAnimation(animation);
    }

}
