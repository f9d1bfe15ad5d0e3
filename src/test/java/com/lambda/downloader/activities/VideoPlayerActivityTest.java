/*
 * Opens VideoPlayerActivity with a fake media source and fires the surface callbacks a device
 * display would. It then checks the streamed and stored modes: autoplay, which toolbar actions are
 * visible, share, download enqueueing, and closing after a playback error. The MediaPlayer the
 * activity creates is captured so tests can inspect it and inject errors.
 */
package com.lambda.downloader.activities;

import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lambda.downloader.Host;
import com.lambda.fb_video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    static final String stream = "https://video.example/clip.mp4";

    Application app;
    MediaPlayer player;

    @Before
    public void install() {
        app = Host.install();
        // Registers the stream with a 1000 ms duration and no preparation delay, so the fake
        // player can prepare this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(stream)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the MediaPlayer that the activity creates, for the assertions and error injection
        // below.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /**
     * Passes the same videoUrl and streamed extras that the grid and browser send.
     */
    VideoPlayerActivity open(String url, boolean streamed) {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("videoUrl", url).putExtra("streamed", streamed);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The display creates the video's surface, as a device would.
        SurfaceView surface = (SurfaceView) activity.videoLayout.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Runs the preparation and other posted work, so the player's state is final before the
        // test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void streamedPlaysOnPrepareAndOffersShareNotDownload() {
        VideoPlayerActivity activity = open(stream, true);
        // A streamed video starts playing once prepared; share is offered and download is hidden.
        assertTrue(player.isPlaying());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_download).isVisible());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a share intent whose EXTRA_STREAM is the streamed URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(stream), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void notStreamedOffersDownloadWhichEnqueuesIntoTheDownloadFolder() {
        // A stored video shows download instead of share.
        VideoPlayerActivity activity = open(stream, false);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_download).isVisible());
        assertFalse(menu.findItem(R.id.action_share).isVisible());

        // Confirming download enqueues the URL into the package folder under a numeric .mp4 name.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(stream, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().matches(".*/com\\.lambda\\.fb_video/\\d+\\.mp4"));
    }

    @Test
    public void playbackErrorOkClosesThePlayer() {
        VideoPlayerActivity activity = open(stream, true);
        // An unknown playback error shows a dialog whose OK button closes the player.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
