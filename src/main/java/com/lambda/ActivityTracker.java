/*
 * Lazily creates one ActivityTracker the first time any caller asks for it, and creates the
 * DownloadSession with it, so every getSession call returns the same counter. register holds the
 * front activity only weakly, so the tracker does not keep it alive.
 */
package com.lambda;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * One per app: keeps the activity in front and the app's one DownloadSession.
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private final DownloadSession session = new DownloadSession();
    private WeakReference<Activity> frontActivity;

    /**
     * The context argument is never read; synchronized ensures that two first calls cannot each
     * create a tracker.
     */
    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public static DownloadSession getSession(Context context) {
        return getInstance(context).session;
    }

    public void register(Activity activity) {
        frontActivity = new WeakReference<Activity>(activity);
    }
}
