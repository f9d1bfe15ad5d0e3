/*
 * Stores the application context in a static field on creation so that static helpers can reach
 * it. It stays null until onCreate has run.
 */
package com.lambda;

import android.app.Application;
import android.content.Context;

/**
 * The Application: keeps the app context for code that has none of its own.
 */
public class LambdaApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
