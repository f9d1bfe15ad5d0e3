package com.errors.report;

import android.util.Log;

/**
 * Stand-in for the error reporting service, which no registry serves: it logs each exception that
 * the app reports instead of sending it anywhere.
 */
public class ErrorReporter {

    public static void logException(Exception e) {
        Log.e("ErrorReporter", "Reported exception", e);
    }
}
