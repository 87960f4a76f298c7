// Stand-in for the AdMob SDK's MobileAds: SDK start-up and the rewarded video ad.
// Here initialize only logs, and each getRewardedVideoAdInstance call gives a fresh RewardedVideoAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialize " + applicationCode);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // The SDK returns a singleton instead.
        return new RewardedVideoAd();
    }
}
