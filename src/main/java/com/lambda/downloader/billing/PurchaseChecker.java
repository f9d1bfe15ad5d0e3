/*
 * Both methods open the private "purchases" preferences file. The flag reads false until it has
 * been set. apply updates the stored value in memory at once and writes it to disk asynchronously.
 */
package com.lambda.downloader.billing;

import android.content.Context;

/**
 * Keeps whether remove-ads was bought, in SharedPreferences, so that it holds across launches.
 */
public class PurchaseChecker {

    static final String prefsName = "purchases";
    static final String removeAdsKey = "remove_ads_purchased";

    public static boolean isAdsRemoved(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(removeAdsKey, false);
    }

    public static void setRemoveAdsPurchased(Context context, boolean purchased) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(removeAdsKey, purchased).apply();
    }
}
