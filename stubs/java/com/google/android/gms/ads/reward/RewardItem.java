// Stand-in for the AdMob SDK's RewardItem: what the user earned by watching a rewarded ad.
// Here RewardedVideoAd makes one for each watched ad; the app reads nothing from it.
package com.google.android.gms.ads.reward;

/**
 * Unlike the SDK's, it has no type or amount.
 */
public class RewardItem {

    RewardItem() {
    }
}
