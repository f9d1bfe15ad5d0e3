/*
 * Counts download prompts and turns the next prompt close or activity leave into one interstitial
 * request. The ad is shown from the load callback. The remove-ads flag is read on every call, so
 * buying it stops later requests at once.
 */
package com.lambda;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lambda.downloader.billing.PurchaseChecker;

/**
 * Paces the interstitial ads: after a download prompt was requested, closing a prompt or leaving
 * an activity requests one interstitial, shown once it has loaded. Never once remove-ads is bought.
 */
public class DownloadSession {

    // Google's public test ad unit for interstitials
    static final String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Package-private so ActivityHelper can increment it directly; it only returns to zero here,
     * when an ad is requested.
     */
    int promptsRequested = 0;

    public void onPromptClosed(Activity activity) {
        showInterstitial(activity);
    }

    void showInterstitial(Activity activity) {
        // With no prompt since the last ad, or with remove-ads bought, nothing is requested and
        // the counter is left as it is.
        if (promptsRequested == 0 || PurchaseChecker.isAdsRemoved(activity)) {
            return;
        }
        // Reset before loading, so three prompts followed by a close and then a leave give one
        // request, not two.
        promptsRequested = 0;

        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown from the load callback, so the ad only appears once it has actually
                // loaded.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
