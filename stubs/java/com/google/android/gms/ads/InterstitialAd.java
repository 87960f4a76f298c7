// Stand-in for the AdMob SDK's InterstitialAd: a full-screen ad.
// Here loadAd always succeeds: 1000 ms later a Runnable on the main looper marks it loaded and
// calls onAdLoaded on the listener set at that time. show() on a loaded ad posts onAdOpened then
// onAdClosed, and the ad is no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private static final long LOAD_DELAY_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private volatile AdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad unit id check here; the SDK's loadAd throws IllegalStateException when it is unset.
     */
    public void loadAd(AdRequest request) {
        mainHandler.postDelayed(() -> {
            loaded = true;
            Log.i(TAG, "loaded " + adUnitId);
            AdListener l = listener;
            if (l != null) {
                l.onAdLoaded();
            }
        }, LOAD_DELAY_MS);
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show called before the ad was loaded");
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdOpened();
            }
        });
        mainHandler.post(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdClosed();
            }
        });
    }
}
