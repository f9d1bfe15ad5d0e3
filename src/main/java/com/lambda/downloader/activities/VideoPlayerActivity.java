/*
 * Full-screen video player for either a remote URL or a local file path passed in the launch
 * intent. The streamed extra picks how the source is set, which ad banner appears and which menu
 * action is offered. Ads are shown unless their removal has been bought, and a receiver registered
 * while resumed hides them as soon as a purchase broadcast arrives. Downloads go through the
 * system DownloadManager, with FileDownloadTask as the fallback. Download result broadcasts are
 * handled by the receiver inherited from BaseActivity.
 */
package com.lambda.downloader.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.errors.report.ErrorReporter;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lambda.ActivityHelper;
import com.lambda.ActivityTracker;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.downloader.billing.PurchaseChecker;
import com.lambda.downloader.download.FileDownloadTask;
import com.lambda.downloader.storage.Entry;
import com.lambda.fb_video.R;

import java.io.File;
import java.io.IOException;

public class VideoPlayerActivity extends BaseActivity {

   /**
    * The trimmed videoUrl extra: a remote URL when streamed, otherwise a local file path.
    */
   private String videoUrl;
   /**
    * Menu items stay null until onCreateOptionsMenu runs, and hideAds guards against that.
    */
   private MenuItem removeAdsItem;
   private MenuItem downloadItem;
   private MenuItem shareItem;
   FullscreenVideoLayout videoLayout;
    /**
     * Sent here only after a DownloadManager request has been enqueued, not on the
     * FileDownloadTask path.
     */
    private final String downloadStartedAction = "com.lambda.fb_video.DOWNLOAD_STARTED";
    AdsRemovedReceiver adsRemovedReceiver;
    /**
     * True when the intent marks the video as a remote stream; it defaults to false, which means a
     * local file.
     */
    private boolean streamed = false;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_video_player);
       
       adsRemovedReceiver = new AdsRemovedReceiver();

       AppBrain.init(this);  //for AppBrain Ads

       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); setSupportActionBar(toolbar);

       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setHomeButtonEnabled(true);
       getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
       getSupportActionBar().setDisplayShowTitleEnabled(false);

       ActivityTracker.getInstance(getApplicationContext()).register(this);

       videoLayout = (FullscreenVideoLayout) findViewById(R.id.myVideo);
       videoLayout.setActivity(this);
       this.videoUrl = getIntent().getStringExtra("videoUrl").trim();
       streamed = getIntent().getBooleanExtra("streamed",false);

       AppBrainBanner appBrainBanner = (AppBrainBanner) findViewById(R.id.video_appBrainBanner);
       // Streamed videos get the AppBrain banner. Local ones hide it and load an AdMob banner
       // instead, and any ad loading error is ignored so the player still opens.
       if(streamed){
          appBrainBanner.setVisibility(View.VISIBLE);
          appBrainBanner.bringToFront();
       }
       else{
           
           appBrainBanner.setVisibility(View.GONE);

           ActivityHelper.initAds(this);
           AdView adView = (AdView)findViewById(R.id.video_player_activity_admobBanner);
           adView.setVisibility(View.VISIBLE);
           adView.bringToFront();
           try {
               AdRequest adRequest = new AdRequest.Builder()
                       .build();
               adView.loadAd(adRequest);
           }
           catch (Exception e){

           }
       }

       // Returning true marks the error as handled, so MediaPlayer does not also call a completion
       // listener. The dialog's OK button closes the player.
       videoLayout.setOnErrorListener(new MediaPlayer.OnErrorListener() {
           @Override
           public boolean onError(MediaPlayer mp, int what, int extra) {
               
               try {
                   AlertDialog.Builder alert = new AlertDialog.Builder(VideoPlayerActivity.this);
                   alert.setMessage(getString(R.string.cannot_play_vid));
                   alert.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           finish();
                       }
                   });
                   alert.show();   
               }
               catch (Exception e){}

               return true;
           }
       });

       // Playback starts as soon as the source is prepared, with the controls hidden.
       videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
           @Override
           public void onPrepared(MediaPlayer mp) {

               videoLayout.start();

               videoLayout.hideControls();
           }
       });

       final Uri uri = Uri.parse(videoUrl);
       // A stream is set as a URI and a local file as a plain path; an IOException is only logged.
       if(streamed){

           try {
               videoLayout.setVideoURI(uri);
           } catch (IOException e) {
              ErrorReporter.logException(e);
           }
       }
       else{

           try {
               videoLayout.setVideoPath(videoUrl);
           } catch (IOException e) {
             ErrorReporter.logException(e);
           }
       }
   }
   
    
   @Override
   public void onBackPressed() {
       finish();
   }
    
    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.video_player_menu, menu);

       try {
           removeAdsItem = menu.findItem(R.id.action_remove_ads);
           // The item is hidden when the purchase is already recorded. Failures here are logged,
           // and menu setup goes on.
           if(PurchaseChecker.isAdsRemoved(this))
                removeAdsItem.setVisible(false);
       }
       catch (Exception e){
           ErrorReporter.logException(e);
       }

       // Items are taken by position, so the menu resource must list share first and download
       // second. Streamed videos can be shared but not downloaded, and local files the other way
       // round.
       shareItem = menu.getItem(0);
       downloadItem = menu.getItem(1);
       if(streamed) {
           downloadItem.setVisible(false);
           downloadItem.setEnabled(false);
           shareItem.setVisible(true);
           shareItem.setEnabled(true);
       }
       else {
           downloadItem.setVisible(true);
           downloadItem.setEnabled(true);
           shareItem.setVisible(false);
           shareItem.setEnabled(false);
       }

       return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       boolean result = true;
      
       switch (item.getItemId()) {
           case android.R.id.home:

               finish();
               break;

           case R.id.action_download:

             downloadVideo();
               break;

           case R.id.action_share:

            shareVideo();
               break;

           case R.id.action_remove_ads:

               try {
                   // Starts the purchase flow for the remove-ads product id. A failure is logged,
                   // and the selection still counts as handled.
                   BillingManager.getInstance().purchaseRemoveAds(this, "com.lambda.fb_video.removeads");
               } catch (Exception e) {
                   ErrorReporter.logException(e);
               }

               break;

           default:
               // Unknown items go to the superclass, and its answer becomes the return value.
               result = super.onOptionsItemSelected(item);
               break;
       }
       return result;
   }

    @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
       return super.onPrepareOptionsMenu(menu);
   }
    
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
   }

    /**
     * Shares the video URL as a stream extra, with a generic video type, through a chooser.
     */
    private void shareVideo(){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUrl));
        share.setType("video/*");
        startActivity(Intent.createChooser(share, "Share video via:"));

    }
    
    /**
     * Asks for confirmation, then saves the video as <millis>.mp4 in a folder named after the
     * package at the root of external storage.
     */
    private void downloadVideo(){
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setMessage(getString(R.string.download_dialog_msg));
    alert.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    File mediaStorageDir = new File(
    Environment
    .getExternalStorageDirectory(),
    getPackageName());
    if (!mediaStorageDir.exists()) {
mediaStorageDir.mkdir();
}
    // Naming the file by the current time in milliseconds keeps downloads started at different
    // instants from sharing a name.
    final String fileName = System.currentTimeMillis() + ".mp4";


    try {
        // Remote settings can force the fallback download task
        if(AppBrain.getSettings().get("useOldDownloadTask") != null && AppBrain.getSettings().get("useOldDownloadTask").equals("true") ) {

            if (AppBrain.getSettings().get("evenHigherThanKitkat") != null && AppBrain.getSettings().get("evenHigherThanKitkat").endsWith("true")) {
                throw new Exception("Remote says use deprecated method");
            } else if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
                throw new Exception("Remote says use deprecated method");
        }

        final DownloadManager downloadManager = (DownloadManager) getApplicationContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(videoUrl));

        request.setMimeType("video/mp4");

        // The destination is a file URI for the same folder as mediaStorageDir, plus the generated
        // name.
        Uri destination = Uri.parse("file://" + Environment.getExternalStorageDirectory() + File.separator + getPackageName()
                + File.separator + fileName);
        request.setDestinationUri(destination);


        // Lets the media scanner index the finished file and keeps the notification visible during
        // and after the download.
        request.allowScanningByMediaScanner();
        request
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long downloadId = downloadManager.enqueue(request);
        // Entry records the download id together with the file name; the instance is not kept
        // here.
        new Entry(downloadId, fileName);
        sendBroadcast(new Intent(
                downloadStartedAction));
    }catch(Exception e){
        // Any exception, whether forced above or raised while setting up DownloadManager, falls
        // back to FileDownloadTask with the same URL and file name.
        new FileDownloadTask(getApplicationContext(), videoUrl, fileName).execute();
    }

    // The toast is shown whichever download path was taken.
    Toast.makeText(
            getApplicationContext(),
            getString(R.string.download_started),
            Toast.LENGTH_LONG).show();

    }
});
    alert.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
    @Override
                 public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                     }
});
    alert.show();
}

    /**
     * removeAdsItem can be null if the menu has not been created yet. The error is logged and both
     * banners are still hidden.
     */
    private void hideAds(){

        try {
            removeAdsItem.setVisible(false);
        }
        catch (Exception e){
           ErrorReporter.logException(e);
        }

        findViewById(R.id.video_appBrainBanner).setVisibility(View.GONE);
        findViewById(R.id.video_player_activity_admobBanner).setVisibility(View.GONE);
    }
    
    @Override
    protected void onResume() {
      super.onResume();

      // Registered while resumed and unregistered in onPause, alongside the download receiver that
      // BaseActivity registers.
      IntentFilter filter = new IntentFilter ("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(adsRemovedReceiver, filter);

        // Covers a purchase made while this activity was paused, when the broadcast was not
        // received.
        if(PurchaseChecker.isAdsRemoved(this))
            hideAds();
    }
    
    @Override
    protected void onPause() {
      super.onPause();

        try {
            unregisterReceiver(adsRemovedReceiver);
        }
        catch (Exception e){
            ErrorReporter.logException(e);
        }
    }

    /**
     * Hides ads as soon as a remove-ads purchase broadcast arrives while this activity is resumed.
     */
    class AdsRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                hideAds();
            }
            catch (Exception e){
                ErrorReporter.logException(e);
            }
        }

    }
}
