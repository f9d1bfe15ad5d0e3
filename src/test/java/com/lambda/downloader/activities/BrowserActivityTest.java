package com.lambda.downloader.activities;

import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.appbrain.AppBrain;
import com.lambda.downloader.Host;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.downloader.billing.IabHelper;
import com.lambda.downloader.billing.Purchase;
import com.lambda.downloader.billing.PurchaseChecker;
import com.lambda.fb_video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * The first page the browser loads and the page it returns to after logout.
     */
    static final String home = "https://m.facebook.com";
    static final String video = "http://127.0.0.1:1/clip.mp4"; // a local address that never answers

    Application app;
    ActivityController<BrowserActivity> controller;
    BrowserActivity browser;
    WebView webView;

    @Before
    public void start() {
        app = Host.install();
        // The billing singleton is static, so it is dropped before every test to make the activity
        // build a fresh one.
        BillingManager.instance = null;
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        browser = controller.get();
        webView = (WebView) browser.findViewById(R.id.webView1);
    }

    @After
    public void clear() {
        // Remote settings and fake purchases live in static collections and would otherwise carry
        // over to later tests.
        AppBrain.getSettings().clear();
        IabHelper.purchases.clear();
    }

    @Test
    public void loadsHomePageWithScriptInterfaceAndKeepsUrlAcrossRestart() {
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());
        // The page-script bridge registered under FBDownloader is the activity itself, which is
        // why tests call processVideo on it directly.
        assertSame(browser, shadowOf(webView).getJavascriptInterface("FBDownloader"));

        webView.loadUrl(home + "/watch");
        Bundle state = new Bundle();
        // The saved bundle restores the last URL into a new activity instead of the home page.
        controller.saveInstanceState(state);
        WebView restored = (WebView) Robolectric.buildActivity(BrowserActivity.class).setup(state).get()
                .findViewById(R.id.webView1);
        assertEquals(home + "/watch", shadowOf(restored).getLastLoadedUrl());
    }

    @Test
    public void downloadPromptEnqueuesAndAnnounces() throws InterruptedException {
        Thread pageScript = new Thread(() -> browser.processVideo(video)); // the bridge calls in on its own thread
        pageScript.start();
        // join makes sure processVideo has returned before the main looper is idled, so the prompt
        // it posted is already queued.
        pageScript.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button chooses download.
        clickPrompt(DialogInterface.BUTTON_POSITIVE);

        // The first DownloadManager request fetches the video into the package's folder, then a
        // DOWNLOAD_STARTED broadcast and a toast follow.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(video, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().contains("/com.lambda.fb_video/"));
        assertEquals("com.lambda.fb_video.DOWNLOAD_STARTED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchOpensStreamedPlayerAndCopyrightedUrlsAreRefused() {
        browser.processVideo(video);
        // The negative button chooses watch, which opens the player with the URL and streamed true
        // instead of downloading.
        clickPrompt(DialogInterface.BUTTON_NEGATIVE);
        Intent player = shadowOf(browser).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("videoUrl"));
        assertTrue(player.getBooleanExtra("streamed", false));

        ShadowDialog.reset();
        browser.processVideo("https://www.youtube.com/watch?v=1");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("NOT allowed to download copyrighted material", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteSettingForcesFallbackTask() {
        // With both remote settings set, the download skips DownloadManager: no request is
        // enqueued and one notification is posted instead.
        AppBrain.getSettings().put("useOldDownloadTask", "true");
        AppBrain.getSettings().put("evenHigherThanKitkat", "true");
        browser.processVideo(video);
        clickPrompt(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void menuLogsOutAndOpensScreens() {
        // A cookie is set and a page away from home is loaded, so the test can see logout both
        // clear cookies and go back home.
        CookieManager.getInstance().setCookie(home, "session=1");
        webView.loadUrl(home + "/profile");
        select(R.id.action_logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());

        select(R.id.action_go_to_download_progress);
        assertEquals(DownloadsProgressActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        select(R.id.action_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageErrorShowsDialogOnceAndOkReloads() {
        String failing = home + "/broken";
        // An error on a sub-resource (isForMainFrame false) is ignored and shows no dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, subResource(home + "/ad.jpg"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // A page-level error (here code -2) shows the dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net error", failing);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // A second error while the dialog is showing reuses the same dialog instead of stacking
        // another one.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net error", home + "/other");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The neutral button reloads the URL that failed first, not the later /other URL.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failing, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void removeAdsIsUnpaidUntilAPurchaseHidesTheControls() {
        // Choosing remove-ads alone buys nothing: the flag stays false and the banner stays
        // visible.
        select(R.id.action_remove_ads);
        assertFalse(PurchaseChecker.isAdsRemoved(app));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_appBrainBanner).getVisibility());

        // A fake subscription is added before init, so init finds it, sets the flag, hides the
        // banner and hides the remove-ads menu item.
        IabHelper.purchases.add(new Purchase("subs", "com.lambda.fb_video.removeads"));
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PurchaseChecker.isAdsRemoved(app));
        assertEquals(View.GONE, browser.findViewById(R.id.browser_appBrainBanner).getVisibility());
        assertFalse(browser.removeAdsMenuItem.isVisible());
    }

    /**
     * Builds a minimal request for which only the URL and isForMainFrame false matter to the error
     * handler.
     */
    private static WebResourceRequest subResource(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Clicks a button on the latest dialog, then idles the main looper so work posted by the click
     * has run before assertions.
     */
    private void clickPrompt(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fake menu item carries only the id, which is what the activity's menu handler switches
     * on.
     */
    private void select(int itemId) {
        browser.onOptionsItemSelected(new RoboMenuItem(itemId));
    }
}
