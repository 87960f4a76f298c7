// Stand-in for the anjlab billing library's SkuDetails: the store listing of a product.
// Here BillingProcessor makes one for each plan the app names, with a fixed price text.
package com.anjlab.android.iab.v3;

public class SkuDetails {

    public final String priceText;

    /**
     * Only priceText here. The library's SkuDetails also has a title, currency and price value.
     */
    SkuDetails(String priceText) {
        this.priceText = priceText;
    }
}
