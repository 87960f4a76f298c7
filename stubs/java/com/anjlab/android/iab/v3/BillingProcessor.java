// Stand-in for the anjlab billing library's BillingProcessor: Play subscriptions.
// Here it answers as for a user who has paid for nothing: initialize posts onBillingInitialized,
// the listings have fixed prices (weekly $2.99, monthly $7.99, yearly $39.99), subscribe reports
// onBillingError(1, null) (user canceled) and returns false, and the purchase history is empty.
// Only a test can record a purchase (recordPurchaseForTest); the license key is not used.
// All handler callbacks are posted to the main looper, and dropped after release().
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingProcessor {

    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Purchases recorded by tests, by product id. */
    private static final Map<String, BillingHistoryRecord> recordedPurchases = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;
    private volatile boolean released;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /**
     * The context and licenseKey are ignored here. The library uses the key to verify purchase
     * signatures.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /**
     * Only tests call this: records that productId was bought at purchaseTimeMillis, so that
     * subscribe(activity, productId) reports onProductPurchased and getPurchaseHistory holds it.
     * Nothing in the app's normal run calls it.
     */
    public static synchronized void recordPurchaseForTest(String productId, long purchaseTimeMillis) {
        String token = "test-token-" + productId + "-" + purchaseTimeMillis;
        String signature = "test-signature-" + productId + "-" + purchaseTimeMillis;
        recordedPurchases.put(productId,
                new BillingHistoryRecord(productId, token, purchaseTimeMillis, signature));
    }

    /** Only tests call this: forgets every purchase recorded with recordPurchaseForTest. */
    public static synchronized void resetForTest() {
        recordedPurchases.clear();
    }

    private static synchronized BillingHistoryRecord recordedPurchase(String productId) {
        return recordedPurchases.get(productId);
    }

    public void initialize() {
        post(handler::onBillingInitialized);
    }

    public boolean subscribe(Activity activity, String productId) {
        BillingHistoryRecord record = recordedPurchase(productId);
        if (record == null) {
            post(() -> handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null));
            return false;
        }
        String orderId = "GPA.TEST-" + record.productId + "-" + record.purchaseTime;
        PurchaseData data = new PurchaseData(orderId, new Date(record.purchaseTime), record.purchaseToken);
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(data));
        post(() -> handler.onProductPurchased(productId, details));
        return true;
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        if (productId == null) {
            return null;
        }
        switch (productId) {
            case "weekly":
                return new SkuDetails("$2.99");
            case "monthly":
                return new SkuDetails("$7.99");
            case "yearly":
                return new SkuDetails("$39.99");
            default:
                return null;
        }
    }

    /**
     * Always true here, without asking the billing service as the library does.
     */
    public boolean isRequestBillingHistorySupported(String type) throws BillingCommunicationException {
        return true;
    }

    /**
     * Returns true without loading anything here, whereas the library queries Play for owned
     * purchases.
     */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    /** The recorded subscriptions, most recent first; empty for any type other than "subs". */
    public List<BillingHistoryRecord> getPurchaseHistory(String type, Bundle extraParams)
            throws BillingCommunicationException {
        List<BillingHistoryRecord> records = new ArrayList<>();
        if ("subs".equals(type)) {
            synchronized (BillingProcessor.class) {
                records.addAll(recordedPurchases.values());
            }
            records.sort((a, b) -> Long.compare(b.purchaseTime, a.purchaseTime));
        }
        return records;
    }

    public void release() {
        released = true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!released) {
                callback.run();
            }
        });
    }
}
