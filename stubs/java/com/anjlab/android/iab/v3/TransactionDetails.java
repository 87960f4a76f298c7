// Stand-in for the anjlab billing library's TransactionDetails: what onProductPurchased receives.
// Here it only wraps the PurchaseInfo.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
