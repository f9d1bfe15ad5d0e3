package com.lambda.downloader.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid:
 * setup succeeds, the inventory holds only the purchases that a test records in {@link #purchases}
 * (none otherwise), and the purchase flow ends in a failure result.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** What the store holds for this user: empty unless a test's own call adds a purchase. */
    public static final List<Purchase> purchases = new ArrayList<Purchase>();

    boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        for (Purchase purchase : purchases) {
            inventory.addPurchase(purchase);
        }
        listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, null), inventory);
    }

    public void flagEndAsync() {
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        if (debugLogging) Log.d("IabHelper", "Purchase flow for " + sku);
        listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "No store billing service"), null);
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing Unavailable";
            default:
                return "Unknown response " + code;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
