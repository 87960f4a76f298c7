package com.talbelor.cvpn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class Splash extends AppCompatActivity {

    FirebaseRemoteConfig mFirebaseRemoteConfig;
    String apiUrl=null;
    SharedPreferences SharedAppDetails;
    volatile boolean fetchDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetched values are served from cache for up to 3600 seconds before another network fetch
        // is allowed.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote);

        // A worker thread keeps the splash screen on display while config is fetched. The next
        // screen is launched from the finally block, so it starts even if the wait is interrupted
        // or the fetch fails.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    fetch();
                    boolean hasApiUrl = false;
                    // Wait until the fetched API URL has been stored, or the fetch has ended without it
                    while (!hasApiUrl && !fetchDone) {
                        SharedAppDetails = getSharedPreferences("remote_data", MODE_PRIVATE);

                        String string = SharedAppDetails.getString("API_URL", "null");
                        if (!string.equals("null")) {
                            hasApiUrl = true;
                            System.out.println(string);
                        }
                    }

                    // Keeps the splash visible for another 3 seconds after API_URL is found.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    Intent intent = new Intent(Splash.this, IntroActivity.class);
                    startActivity(intent);
                }
            }
        };

        thread.start();
    }

    /**
     * The listener is bound to this activity, so it is dropped if the activity is destroyed before
     * the fetch completes. On success, each remote value is copied into "remote_data" for other
     * screens to read. Either way, fetchDone ends the splash screen's wait.
     */
    public void fetch(){
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();

                        SharedAppDetails = getSharedPreferences("remote_data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = SharedAppDetails.edit();
                        editor.putBoolean("adsEnabled", mFirebaseRemoteConfig.getBoolean("adsEnabled"));
                        editor.putString("API_URL", mFirebaseRemoteConfig.getString("API_URL"));
                        editor.putString("API_USERNAME", mFirebaseRemoteConfig.getString("API_USERNAME"));
                        editor.putString("API_PASSWORD", mFirebaseRemoteConfig.getString("API_PASSWORD"));
                        editor.putLong("admobCounterFromRemote", mFirebaseRemoteConfig.getLong("admobCounterFromRemote"));
                        editor.putBoolean("showFirstPremium", mFirebaseRemoteConfig.getBoolean("showFirstPremium"));
                        editor.putString("SUPPORT_MAIL", mFirebaseRemoteConfig.getString("SUPPORT_MAIL"));
                        editor.putString("PRIVACY_URL", mFirebaseRemoteConfig.getString("PRIVACY_URL"));
                        editor.putString("ADMOB_REWARDED_ID", mFirebaseRemoteConfig.getString("ADMOB_REWARDED_ID"));
                        editor.putString("ADMOB_INTERSTITAL_ID", mFirebaseRemoteConfig.getString("ADMOB_INTERSTITAL_ID"));
                        editor.putString("ADMOB_BANNER_ID", mFirebaseRemoteConfig.getString("ADMOB_BANNER_ID"));
                        editor.apply();

                        // apiUrl is set only here, so the log below prints null when the fetch fails.
                        apiUrl = mFirebaseRemoteConfig.getString("API_URL");
                    } else {
                        Toast.makeText(Splash.this, "Fetch failed",
                                Toast.LENGTH_SHORT).show();
                    }
                    fetchDone = true;

                    System.out.println("api_url : " + apiUrl);

                    System.out.println("assa: " + mFirebaseRemoteConfig.getBoolean("showFirstPremium"));
                });
    }

}
