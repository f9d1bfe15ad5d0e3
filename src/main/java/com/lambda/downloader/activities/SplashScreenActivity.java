/*
 * Splash screen that waits 1.5 seconds and then opens the help screen on the first two launches
 * and the grid screen after that, but only when write access to external storage is held. The
 * launch count is kept in shared preferences under my_first_time1. Without the permission it asks
 * for it, and onRequestPermissionsResult then does the same routing with no delay. Pending Handler
 * runnables are dropped in onDestroy.
 */
package com.lambda.downloader.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.lambda.ActivityHelper;
import com.lambda.fb_video.R;

public class SplashScreenActivity extends Activity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    final int splashDelay = 1500;
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ActivityHelper.init(this);
        final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        int prefCounter = prefs.getInt("my_first_time1", 0);
        // Counter values 0 and 1 show help. The first launch reads 0 and stores 1, the second
        // reads 1 and stores 2, and from the third launch on the value 2 leads to the grid.
        if (prefCounter < 2) {

            if (hasStoragePermission()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over. The counter goes up
                        // here, so a launch is counted once even if the activity is recreated.
                        prefs.edit().putInt("my_first_time1", prefCounter + 1).apply();
                        Intent i = new Intent(SplashScreenActivity.this, HelpActivity.class);
                        i.putExtra("canCancel", false);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }, splashDelay);
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
        } else {
            if (hasStoragePermission()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        Intent i = new Intent(SplashScreenActivity.this, GridActivity.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }, splashDelay);
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all pending callbacks stops a delayed runnable from opening the next screen
        // after this activity is gone, for example when the user backs out during the splash.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean hasStoragePermission() {
        // Before Android M the storage permission is granted at install time, so only M and later
        // need the runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because only one permission is requested, and the request
        // code is not checked. An empty result array counts as a denial.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            int prefCount = prefs.getInt("my_first_time1", 0);
            if (prefCount < 2) {
                Intent i = new Intent(SplashScreenActivity.this, HelpActivity.class);
                i.putExtra("canCancel", false);
                startActivity(i);
                // Mirrors the delayed path, so a launch that needed the permission prompt still
                // counts toward the two help screens.
                prefs.edit().putInt("my_first_time1", prefCount + 1).apply();
                finish();
            } else {
                startActivity(new Intent(this, GridActivity.class));
                finish();
            }
        } else {
            // On denial the app closes, because the splash never moves on without storage access.
            Toast.makeText(getApplicationContext(), "You need to grant permissions", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
