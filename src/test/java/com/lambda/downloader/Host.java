/*
 * Prepares the Robolectric application as an installed app would look: storage permission granted
 * and a signing certificate present. It also launches activities one after another from the
 * intents they recorded. Tests call install before creating any activity.
 */
package com.lambda.downloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The host's part that tests and the start example do: what Android gives an installed app. */
public class Host {

    /** Grants the storage permission and gives the package a signing certificate, which Robolectric leaves out. */
    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        return app;
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    public static Activity startNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so repeated calls step through the
        // started activities in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // setup drives the new activity through create, start and resume with the recorded
            // intent and its extras.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A started class that cannot be found fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }
}
