/*
 * Rebuilds a text row for every DownloadManager entry each time the screen resumes. The row is the
 * file name plus a status word or a percentage from progress. An empty view shows when no
 * downloads exist.
 */
package com.lambda.downloader.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lambda.fb_video.R;

/**
 * Lists the downloads that DownloadManager holds for the app, each with its file name and how far
 * it has come.
 */
public class DownloadsProgressActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_progress);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.downloadsList);
        list.setEmptyView(findViewById(R.id.emptyDownloads));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume, so coming back to the screen refreshes the rows instead of
        // appending duplicates.
        adapter.clear();
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // A Query with no filter matches every download this app has enqueued.
        Cursor cursor = manager.query(new DownloadManager.Query());
        try {
            while (cursor.moveToNext()) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The local URI is null until the download has a local file, so the source URI
                // gives the name instead.
                if (uri == null) {
                    uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                }
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                adapter.add(Uri.parse(uri).getLastPathSegment() + ": " + progress(
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)), done, total));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps a download to its row text; statuses other than success and failure (pending, running,
     * paused) show a percentage.
     */
    static String progress(int status, long done, long total) {
        switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                return "done";
            case DownloadManager.STATUS_FAILED:
                return "failed";
            default:
                // Multiplying before dividing keeps integer precision: 50 of 200 bytes gives 5000
                // / 200 = 25%. A total of zero or less, which is the case while the size is
                // unknown, shows "waiting" and avoids dividing by zero.
                return total > 0 ? (done * 100 / total) + "%" : "waiting";
        }
    }
}
