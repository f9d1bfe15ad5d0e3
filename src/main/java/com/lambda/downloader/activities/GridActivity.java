/*
 * On every resume, lists the regular files in the package-named folder of external storage, sorted
 * newest first by modification time. Only their names are placed in the grid adapter. Because
 * videos and the adapter are filled in the same order, a tapped grid position indexes videos
 * directly. The tap opens the file's path in the player as a non-streamed video.
 */
package com.lambda.downloader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.lambda.downloader.storage.StoredFile;
import com.lambda.fb_video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The main screen: the downloaded videos (the files in the download folder, newest first), each
 * opening in VideoPlayerActivity, and a button to the browser.
 */
public class GridActivity extends BaseActivity {

    /**
     * Parallel to the adapter rows; position i in the grid is videos.get(i).
     */
    private final List<StoredFile> videos = new ArrayList<StoredFile>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        GridView grid = (GridView) findViewById(R.id.videoGrid);
        grid.setEmptyView(findViewById(R.id.emptyText));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GridActivity.this, VideoPlayerActivity.class);
                // The local file path travels in the videoUrl extra; streamed false tells the
                // player this is a stored file.
                intent.putExtra("videoUrl", videos.get(position).getPath());
                intent.putExtra("streamed", false);
                startActivity(intent);
            }
        });

        findViewById(R.id.openBrowser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GridActivity.this, BrowserActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt from disk on each resume so files downloaded while away appear when the user
        // returns.
        videos.clear();
        // Both download paths write into this folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), getPackageName()).listFiles();
        // listFiles returns null when the folder does not exist or cannot be read; the grid then
        // stays empty.
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped; only regular files become entries.
                if (file.isFile()) {
                    videos.add(new StoredFile(file.lastModified(), file.getName(), file.getPath()));
                }
            }
        }
        Collections.sort(videos, new Comparator<StoredFile>() {
            @Override
            public int compare(StoredFile a, StoredFile b) {
                // b before a gives descending order: a file modified at 2,000,000 ms sorts ahead
                // of one at 1,000,000 ms.
                return Long.compare(b.getTimestamp(), a.getTimestamp());
            }
        });

        // Filled after sorting, in the same order as videos, which keeps click positions aligned.
        adapter.clear();
        for (StoredFile video : videos) {
            adapter.add(video.getLabel());
        }
    }
}
