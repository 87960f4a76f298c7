// Stand-in for the AdMob SDK's RewardedVideoAd: a video ad that rewards the user for watching.
// Here loadAd always succeeds: 1000 ms later a Runnable on the main looper marks it loaded and
// calls onRewardedVideoAdLoaded. show() on a loaded ad plays a watched ad: it posts, in order,
// opened, started, completed, rewarded and closed, and the ad is no longer loaded.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.function.Consumer;

public class RewardedVideoAd {

    private static final String TAG = "RewardedVideoAd";
    private static final long LOAD_DELAY_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.postDelayed(() -> {
            loaded = true;
            Log.i(TAG, "loaded " + adUnitId);
            RewardedVideoAdListener l = listener;
            if (l != null) {
                l.onRewardedVideoAdLoaded();
            }
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show called before the ad was loaded");
            return;
        }
        loaded = false;
        RewardItem reward = new RewardItem();
        post(RewardedVideoAdListener::onRewardedVideoAdOpened);
        post(RewardedVideoAdListener::onRewardedVideoStarted);
        post(RewardedVideoAdListener::onRewardedVideoCompleted);
        post(l -> l.onRewarded(reward));
        post(RewardedVideoAdListener::onRewardedVideoAdClosed);
    }

    private void post(Consumer<RewardedVideoAdListener> callback) {
        mainHandler.post(() -> {
            RewardedVideoAdListener l = listener;
            if (l != null) {
                callback.accept(l);
            }
        });
    }
}
