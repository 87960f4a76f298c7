// Stand-in for the anjlab billing library's BillingHistoryRecord: one entry of the purchase history.
// Here BillingProcessor makes one for each purchase a test recorded.
package com.anjlab.android.iab.v3;

public class BillingHistoryRecord {

    public final String productId;
    public final String purchaseToken;
    public final long purchaseTime;
    public final String signature;

    BillingHistoryRecord(String productId, String purchaseToken, long purchaseTime, String signature) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
    }
}
