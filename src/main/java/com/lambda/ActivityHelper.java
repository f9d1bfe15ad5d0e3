/*
 * Starts the ads SDK with the application context, and init also records the activity as the front
 * one in the ActivityTracker singleton. The two event hooks reach the one shared DownloadSession:
 * a download prompt bumps its counter, and leaving an activity asks it for an interstitial, which
 * it only requests after at least one prompt.
 */
package com.lambda;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * The app's entry points for interstitial pacing: starts the ads SDK, counts download prompts and
 * hands leaving an activity to the app's DownloadSession.
 */
public class ActivityHelper {

    public static void init(Activity activity) {
        MobileAds.initialize(activity.getApplicationContext());
        ActivityTracker.getInstance(activity).register(activity);
    }

    public static void initAds(Activity activity) {
        MobileAds.initialize(activity.getApplicationContext());
    }

    public static void onDownloadPromptRequested() {
        ActivityTracker.getSession(LambdaApp.getAppContext()).promptsRequested++;
    }

    public static void onLeavingActivity(Activity activity) {
        ActivityTracker.getSession(activity).showInterstitial(activity);
    }
}
