/*
 * Covers the routing screens and the two lists: the splash timing, launch counting and permission
 * answers; help's two modes; the grid's newest-first order and its click; and the progress row
 * text. Each test starts from Host.install, so storage permission is granted unless a test denies
 * it.
 */
package com.lambda.downloader.activities;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.lambda.downloader.Host;
import com.lambda.fb_video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    Application app;

    @Before
    public void install() {
        app = Host.install();
    }

    @Test
    public void splashOpensHelpOnTwoLaunchesThenTheGrid() {
        // Three launches in one test: the first two go to help with canCancel false, and the third
        // goes to the grid.
        for (String expected : new String[]{"HelpActivity", "HelpActivity", "GridActivity"}) {
            SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
            // Nothing starts before the 1500 ms delay has passed on the main looper.
            assertNull(shadowOf(splash).getNextStartedActivity());
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Strips the package prefix, so only the simple class name is compared.
            assertEquals(expected, next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // Help must carry canCancel false. The grid intent either omits it or sets it true, so
            // the default of true is read.
            assertEquals(expected.equals("GridActivity"), next.getBooleanExtra("canCancel", true));
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void permissionAnswerRoutesAtOnceOrClosesOnDenial() {
        // With the permission denied, the splash requests it on creation instead of scheduling the
        // delayed routing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // A granted answer routes at once to help, since this counts as a first launch.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(HelpActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // A denied answer shows a toast and closes the splash.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to grant permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void helpGoesOnToTheGridOnFirstLaunchesAndJustClosesOtherwise() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(app, HelpActivity.class).putExtra("canCancel", false)).setup().get();
        // With canCancel false, back is swallowed and the screen stays open.
        help.onBackPressed();
        assertFalse(help.isFinishing());
        help.findViewById(R.id.helpContinue).performClick();
        assertEquals(GridActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        // Without the extra, canCancel defaults to true, so Continue only finishes and starts
        // nothing.
        help = Robolectric.setupActivity(HelpActivity.class);
        help.findViewById(R.id.helpContinue).performClick();
        assertNull(shadowOf(help).getNextStartedActivity());
        assertTrue(help.isFinishing());
    }

    @Test
    public void gridListsDownloadsNewestFirstAndPlaysOne() throws IOException {
        // The files go into the same package-named folder that GridActivity scans.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        folder.mkdirs();
        File older = new File(folder, "1000.mp4");
        File newer = new File(folder, "2000.mp4");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // The modification times, 1,000,000 and 2,000,000 ms, put 2000.mp4 first in the
        // newest-first order.
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);

        GridActivity grid = Robolectric.setupActivity(GridActivity.class);
        GridView videos = (GridView) grid.findViewById(R.id.videoGrid);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("2000.mp4", videos.getAdapter().getItem(0));

        // Position 0 is the newer file, so its path is sent with streamed false.
        videos.performItemClick(null, 0, 0);
        Intent player = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(newer.getPath(), player.getStringExtra("videoUrl"));
        assertFalse(player.getBooleanExtra("streamed", true));
    }

    @Test
    public void downloadsProgressShowsEachDownloadWithItsProgress() {
        DownloadManager manager = (DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE);
        // The destination's last path segment, 1500.mp4, becomes the row label.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://video.example/clip.mp4"))
                .setDestinationUri(Uri.parse("file:///sdcard/com.lambda.fb_video/1500.mp4"));
        manager.enqueue(request);
        // 50 of 200 bytes while neither successful nor failed gives 50 * 100 / 200 = 25, so the
        // row reads "1500.mp4: 25%".
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(50);

        DownloadsProgressActivity progress = Robolectric.setupActivity(DownloadsProgressActivity.class);
        ListView list = (ListView) progress.findViewById(R.id.downloadsList);
        assertEquals("1500.mp4: 25%", list.getAdapter().getItem(0));
    }
}
