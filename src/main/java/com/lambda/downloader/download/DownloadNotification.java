package com.lambda.downloader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.aa;

public class DownloadNotification {

	private Context context;
	
	private NotificationManager manager;
	private int notificationId = 1;
	
	private aa.c builder;
	
	private CharSequence contentTitle;
	private PendingIntent contentIntent;
	private Notification notification;
	
	public DownloadNotification(Context context) {
		this.context = context;
		builder = new aa.c(this.context);
	}
	
	public void cancel() {
		manager.cancel(notificationId);
	}
	
	public void show(String fileName) {
		
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
		contentTitle = fileName;
		Intent resumeIntent = new Intent();
		
    contentIntent = PendingIntent.getActivity(context, 0, resumeIntent, 0);
   
    builder.a(android.R.drawable.stat_sys_download).a(contentTitle)
    			.b("0% complete").a(contentIntent)
    			.b(true)
    			.a(System.currentTimeMillis()).a(true);
    
    notification = builder.a();
    manager.notify(notificationId, notification);
	}
	
	public void updateProgress(int progress) {
		builder.a(android.R.drawable.stat_sys_download).a(contentTitle)
		.b(String.valueOf(progress) + "% complete").a(contentIntent)
		.a(System.currentTimeMillis()).b(true).a(true);
		notification = builder.a();
		manager.notify(notificationId, notification);
	}
}
