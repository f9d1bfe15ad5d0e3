/*
 * Checks that FileDownloadTask saves a URL's bytes under external storage and broadcasts either
 * success with the file path or failure with the URL. It also checks that GridActivity turns those
 * broadcasts into toasts. Each test gets a fresh app from Host.install and a loopback HTTP server,
 * started in serve and stopped in stop. The download helper runs one task to completion, drains
 * the main looper and returns the last broadcast sent.
 */
package com.lambda.downloader.download;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lambda.downloader.Host;
import com.lambda.downloader.activities.GridActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    /**
     * The fixed body sent by both contexts, so the saved file can be compared with it byte for
     * byte.
     */
    static final byte[] video = "not really a video, but bytes all the same".getBytes();

    Application app;
    HttpServer server;

    @Before
    public void serve() throws Exception {
        app = Host.install();
        // Port 0 lets the OS pick a free port, which each test reads back through
        // server.getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // The declared length matches the body, so the client sees a complete response.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(video);
            }
        });
        server.createContext("/cut.mp4", exchange -> {
            // A length of 0 selects chunked transfer, and the handler throws before the body is
            // closed, so the response never gets its final chunk and the client sees the stream
            // break after the bytes.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(video);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped partway");
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    Intent download(String url) throws Exception {
        // get() blocks until the background work ends, and idle() then runs whatever the task
        // queued on the main looper before the broadcasts are read.
        new FileDownloadTask(app, url, "1500.mp4").execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads the newest broadcast, so a test that calls download twice sees the second result;
        // this fails if nothing was sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void fetchesIntoTheDownloadFolderAndAnnouncesThePath() throws Exception {
        Intent done = download("http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4");
        // The file goes under the external storage root in the com.lambda.fb_video folder, named
        // by the task's third constructor argument.
        File file = new File(Environment.getExternalStorageDirectory(), "com.lambda.fb_video/1500.mp4");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        assertEquals("com.lambda.fb_video.DOWNLOAD_SUCCESSFUL", done.getAction());
        assertEquals(file.getAbsolutePath(), done.getStringExtra("filePath"));
    }

    @Test
    public void failedFetchAnnouncesTheUrl() throws Exception {
        // No context is registered for this path, so the server answers 404.
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.mp4";
        Intent failed = download(missing);
        assertEquals("com.lambda.fb_video.DOWNLOAD_FAILED", failed.getAction());
        assertEquals(missing, failed.getStringExtra("fileUrl"));
        String cut = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.mp4";
        // A body that is cut short must also be reported as a failure, not as a finished download.
        assertEquals("com.lambda.fb_video.DOWNLOAD_FAILED", download(cut).getAction());
    }

    @Test
    public void resumedScreensTellTheUserHowADownloadEnded() {
        // setupActivity takes GridActivity through create, start and resume before any broadcast
        // is sent.
        Robolectric.setupActivity(GridActivity.class);
        app.sendBroadcast(new Intent("com.lambda.fb_video.DOWNLOAD_SUCCESSFUL").putExtra("filePath", "/sdcard/x/1500.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        // The success toast shows only the file name taken from filePath, not the whole path.
        assertEquals("Download finished: 1500.mp4", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent("com.lambda.fb_video.DOWNLOAD_FAILED").putExtra("fileUrl", "https://video.example/clip.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        // The failure toast shows the URL exactly as it was given.
        assertEquals("Download failed: https://video.example/clip.mp4", ShadowToast.getTextOfLatestToast());
    }
}
