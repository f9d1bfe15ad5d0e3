/*
 * Shows a long toast for the two download broadcasts and ignores every other action. It always
 * toasts through the context passed to the constructor, not the one Android passes to onReceive.
 */
package com.lambda.downloader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;

/**
 * Tells the user that a download succeeded ("filePath" extra) or failed ("fileUrl" extra). Every
 * BaseActivity registers one while it is resumed.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Compared with the constant first in onReceive, so an intent with no action matches neither
     * branch instead of throwing.
     */
    final String downloadSuccessAction = "com.lambda.fb_video.DOWNLOAD_SUCCESSFUL";
    final String downloadFailedAction = "com.lambda.fb_video.DOWNLOAD_FAILED";

    Context context;

    public DownloadReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (downloadSuccessAction.equals(intent.getAction())) {
            String filePath = intent.getStringExtra("filePath");
            // Only the file name is shown: a filePath ending in /com.lambda.fb_video/1500.mp4
            // shows "Download finished: 1500.mp4".
            Toast.makeText(this.context, "Download finished: " + new File(filePath).getName(),
                    Toast.LENGTH_LONG).show();
        } else if (downloadFailedAction.equals(intent.getAction())) {
            // The failure toast shows the source URL as sent, since no file exists.
            Toast.makeText(this.context, "Download failed: " + intent.getStringExtra("fileUrl"),
                    Toast.LENGTH_LONG).show();
        }
    }
}
