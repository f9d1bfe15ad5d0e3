/*
 * Base activity that listens for download success and failure broadcasts while it is in the
 * foreground and makes sure billing is initialised. The receiver is registered in onResume, and
 * onPause, onStop and onDestroy each try to unregister it, so subclasses that call super never
 * manage it themselves.
 */
package com.lambda.downloader.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.errors.report.ErrorReporter;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.downloader.receivers.DownloadReceiver;

public class BaseActivity extends AppCompatActivity {

    BroadcastReceiver receiver;
    final String downloadSuccessAction = "com.lambda.fb_video.DOWNLOAD_SUCCESSFUL";
    final String downloadFailedAction = "com.lambda.fb_video.DOWNLOAD_FAILED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        
        // Built once for each activity instance and reused on every onResume registration.
        receiver = new DownloadReceiver(this);


        try {
            // Billing is initialised only when no context is set yet, so later activities skip it;
            // any error is logged and onCreate continues.
            if(!BillingManager.getInstance().hasContext())
                BillingManager.getInstance().init(getApplicationContext());
        }
        catch (Exception e){
           ErrorReporter.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(downloadSuccessAction);
        filter.addAction(downloadFailedAction);
        registerReceiver (receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        }
        catch (Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Once onPause has unregistered the receiver, the later calls in onStop and onDestroy
        // throw IllegalArgumentException, which these empty catches absorb.
        try {
            unregisterReceiver(receiver);
        }
        catch (Exception e){}
    }
    @Override
    protected void onStop() {
        super.onStop();

        try {
            unregisterReceiver(receiver);
        }
        catch (Exception e){}
    }
}
