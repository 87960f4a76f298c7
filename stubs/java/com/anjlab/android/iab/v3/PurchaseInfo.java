// Stand-in for the anjlab billing library's PurchaseInfo: a purchase as Play reported it.
// Here it only wraps the PurchaseData.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final PurchaseData purchaseData;

    PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
