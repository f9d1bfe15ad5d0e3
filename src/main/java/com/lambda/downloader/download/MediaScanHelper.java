/*
 * Asks the media scanner to index one file, then notifies content observers of the resulting URI.
 * scanMediaFile builds a client that connects and scans once connected. In onScanCompleted it
 * notifies observers, falling back to a second scan through the static scanFile when the first
 * returns no URI, and then disconnects.
 */
package com.lambda.downloader.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.errors.report.ErrorReporter;

public class MediaScanHelper {

	public static void scanMediaFile(Context context, String path) {
		MediaScanClient client = new MediaScanClient(path, context);
		client.connect();
	}

	private static final class MediaScanClient implements
					MediaScannerConnection.MediaScannerConnectionClient {

		private final String path;
		private final MediaScannerConnection connection;
		private final Context context;

		public MediaScanClient(String path, Context context) {
			this.path = path;
			this.context = context;
			this.connection = new MediaScannerConnection(context, this);
		}

		public void connect() {
			this.connection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			this.connection.scanFile(this.path, null);
		}

		@Override
		public void onScanCompleted(String scannedPath, Uri scannedUri) {
			// Notification failures are reported rather than thrown, so the disconnect below
			// always runs.
			try {
					if (scannedUri != null) {
							context.getContentResolver().notifyChange(scannedUri, null);

					} else {

							MediaScannerConnection.scanFile(context, new String[] { this.path },
											null, new MediaScannerConnection.OnScanCompletedListener() {
												@Override
												public void onScanCompleted(String path, Uri uri) {
													if (uri != null) {
														try {
															context.getContentResolver().notifyChange(uri, null);
														} catch (Exception e) {
															ErrorReporter.logException(e);
														}
													}
												}
											});
					}
			} catch (Exception e) {
					ErrorReporter.logException(e);
			}

			this.connection.disconnect();
		}
	}
}
