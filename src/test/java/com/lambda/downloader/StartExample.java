/*
 * Walks the first-launch path as a user would: splash, then help, grid and browser. Each screen
 * comes from the intent the previous screen started, through Host.startNext, and its class and
 * title are printed.
 */
package com.lambda.downloader;

import android.app.Activity;

import com.lambda.downloader.activities.SplashScreenActivity;
import com.lambda.fb_video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;

/** Starts the app as Android would, from the launcher through help and the grid to the browser. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Host.install();
        Activity splash = show(Robolectric.setupActivity(SplashScreenActivity.class));
        // The splash starts its next screen only after this much main-looper time, as ScreensTest
        // checks.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity help = show(Host.startNext(splash));
        // On a fresh install, help opens with canCancel false, so Continue starts the grid.
        help.findViewById(R.id.helpContinue).performClick();
        Activity grid = show(Host.startNext(help));
        grid.findViewById(R.id.openBrowser).performClick();
        Activity browser = show(Host.startNext(grid));
        assertEquals("BrowserActivity", browser.getClass().getSimpleName());
    }

    private static Activity show(Activity screen) {
        // Prints the class and title and returns the activity unchanged, so the call can wrap each
        // step.
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        return screen;
    }
}
