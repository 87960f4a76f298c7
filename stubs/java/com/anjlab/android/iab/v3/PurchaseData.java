// Stand-in for the anjlab billing library's PurchaseData: the order details of a purchase.
// Here BillingProcessor fills it from a purchase a test recorded.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {

    public final String orderId;
    public final Date purchaseTime;
    public final String purchaseToken;

    PurchaseData(String orderId, Date purchaseTime, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }
}
