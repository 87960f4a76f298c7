// Stand-in for the AdMob SDK's RewardItem: what the user earned by watching a rewarded ad.
// Here RewardedVideoAd makes one ("coins", 1) for each watched ad.
package com.google.android.gms.ads.reward;

public class RewardItem {

    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
