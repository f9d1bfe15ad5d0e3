/*
 * Downloads one URL on an AsyncTask background thread into a folder on external storage named
 * after the app package. onPreExecute shows the notification. doInBackground streams the bytes and
 * publishes percentages, which onProgressUpdate forwards to the notification. onPostExecute
 * reports the outcome by broadcast and cancels the notification. Success starts a media scan and
 * sends the absolute file path; failure sends the original URL.
 */
package com.lambda.downloader.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Integer, Integer, File> {

	private DownloadNotification notification;

	final String successAction = "com.lambda.fb_video.DOWNLOAD_SUCCESSFUL";
	final String failureAction = "com.lambda.fb_video.DOWNLOAD_FAILED";

	Context context;

	String url;
	String fileName;
	String targetDir;

	public FileDownloadTask(Context context, String url, String fileName) {

		notification = new DownloadNotification(context);

		this.fileName = fileName;
		this.url = url;
		this.context = context;

		Log.i("download...", "");
	}

	@Override
	protected File doInBackground(Integer... params) {
		return downloadFile(params);
	}

	@Override
	protected void onPostExecute(File file) {
		finish(file);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		reportProgress(progress);
	}

	/**
	 * Returns the saved file, or null when any exception occurs while connecting, creating the
	 * folder or copying; the params are ignored.
	 */
	protected File downloadFile(Integer... unused) {

		File file = null;

		try {
			URL downloadUrl = new URL(this.url);
			URLConnection connection = downloadUrl.openConnection();
			connection.connect();

			// getContentLength is -1 when the server sends no length, and in that case no progress
			// is published.
			int lengthOfFile = connection.getContentLength();
			InputStream input = new BufferedInputStream(downloadUrl.openStream());
			OutputStream output = null;

			targetDir = Environment.getExternalStorageDirectory()
							+ File.separator + context.getPackageName();

			File downloadDirectory = new File(this.targetDir);
			downloadDirectory.mkdirs();

			file = new File(downloadDirectory, fileName);

			try {
				output = new FileOutputStream(file);

				byte data[] = new byte[25 * 1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					if (lengthOfFile > 0) {
						// total is a long, so total*100 cannot overflow an int; e.g. 51200 bytes
						// of a 204800-byte file gives 5120000/204800 = 25%.
						publishProgress((int) ((total * 100) / lengthOfFile));
					}

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				file = null;
				e.printStackTrace();
			} finally {
				input.close();
				if (output != null) {
					output.close();
				}
			}

		} catch (Exception e) {
			file = null;
			e.printStackTrace();
		}

		return file;
	}

	protected void finish(File file) {

		if (file != null) {

			MediaScanHelper.scanMediaFile(context, file.getPath());

			Intent intent = new Intent(successAction);
			intent.putExtra("filePath", file.getAbsolutePath());
			context.sendBroadcast(intent);

		} else {
			Intent intent = new Intent(failureAction);
			intent.putExtra("fileUrl", url);
			context.sendBroadcast(intent);
		}
		notification.cancel();
	}
	
	@Override
	protected void onPreExecute() {
		notification.show(fileName);
	}

	protected void reportProgress(Integer... progress) {
		notification.updateProgress(progress[0]);
	}
}
