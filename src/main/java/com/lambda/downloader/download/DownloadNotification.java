/*
 * Shows and updates one ongoing download notification whose text is a percentage. show must be
 * called first, because it fetches the NotificationManager that updateProgress and cancel use. The
 * builder is reused, so each update only changes the text and time. Every instance posts under id
 * 1, so a later notify replaces whatever that id already shows.
 */
package com.lambda.downloader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class DownloadNotification {

	private Context context;
	
	private NotificationManager manager;
	private int notificationId = 1;
	
	private NotificationCompat.Builder builder;
	
	private CharSequence contentTitle;
	private PendingIntent contentIntent;
	private Notification notification;
	
	public DownloadNotification(Context context) {
		this.context = context;
		builder = new NotificationCompat.Builder(this.context);
	}
	
	public void cancel() {
		manager.cancel(notificationId);
	}
	
	public void show(String fileName) {
		
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
		contentTitle = fileName;
		Intent resumeIntent = new Intent();
		
    // The empty Intent gives the notification a content intent without naming any target.
    contentIntent = PendingIntent.getActivity(context, 0, resumeIntent, 0);
   
    // setOnlyAlertOnce keeps later progress updates from sounding or vibrating again.
    builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(contentTitle)
    			.setContentText("0% complete").setContentIntent(contentIntent)
    			.setOngoing(true)
    			.setWhen(System.currentTimeMillis()).setOnlyAlertOnce(true);
    
    notification = builder.build();
    manager.notify(notificationId, notification);
	}
	
	public void updateProgress(int progress) {
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(contentTitle)
		.setContentText(String.valueOf(progress) + "% complete").setContentIntent(contentIntent)
		.setWhen(System.currentTimeMillis()).setOngoing(true).setOnlyAlertOnce(true);
		notification = builder.build();
		manager.notify(notificationId, notification);
	}
}
