/*
 * Checks interstitial pacing by counting the ad SDK's "Starting ad request" log lines after each
 * step. The count is cumulative, so an unchanged number means no new request.
 */
package com.lambda;

import android.app.Activity;
import android.os.Looper;

import com.lambda.downloader.Host;
import com.lambda.downloader.activities.GridActivity;
import com.lambda.downloader.billing.PurchaseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Test
    public void interstitialFollowsAPromptAndNeverOnceAdsAreRemoved() {
        Host.install();
        Activity activity = Robolectric.setupActivity(GridActivity.class);
        ActivityHelper.init(activity);
        // The app's one session outlives the application of an earlier test.
        ActivityTracker.getSession(activity).promptsRequested = 0;

        // No prompt has been requested yet, so leaving starts no request.
        ActivityHelper.onLeavingActivity(activity);
        assertEquals(0, adRequests());

        // One prompt and then one leave give exactly one request.
        ActivityHelper.onDownloadPromptRequested();
        ActivityHelper.onLeavingActivity(activity);
        assertEquals(1, adRequests());

        // With remove-ads bought, neither the close nor the leave requests an ad, although a
        // prompt was counted, so the total stays at 1.
        PurchaseChecker.setRemoveAdsPurchased(activity, true);
        ActivityHelper.onDownloadPromptRequested();
        ActivityTracker.getSession(activity).onPromptClosed(activity);
        ActivityHelper.onLeavingActivity(activity);
        assertEquals(1, adRequests());
    }

    /** The ads SDK logs each ad request it starts. */
    private static int adRequests() {
        // Runs the work queued on the main looper so that the SDK's log lines exist before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.startsWith("Starting ad request")) count++;
        }
        return count;
    }
}
