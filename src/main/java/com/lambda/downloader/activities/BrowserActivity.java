/*
 * Hosts a WebView browser for mobile Facebook that spots video links in pages and offers to
 * download, stream or skip them. onCreate decodes a set of marker strings using the app's
 * signature hash, rewrites the WebView user agent, enables cookies, and wires up a JavaScript
 * bridge named "FBDownloader", a PageWebViewClient and a FileChooserChromeClient before loading
 * currentUrl. Video URLs reach showDownloadPrompt from page script via processVideo, from
 * resources matched in onLoadResource, or from navigations containing videoUrlMarker. The download
 * button either enqueues a DownloadManager request or falls back to FileDownloadTask. The flag
 * downloadDialogShowing is shared by the prompt, processVideo and the touch listener, while an
 * AdsPurchasedReceiver registered in onResume and unregistered in onPause hides the ad controls
 * once PurchaseChecker reports the purchase.
 */
package com.lambda.downloader.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.errors.report.ErrorReporter;
import com.lambda.ActivityHelper;
import com.lambda.ActivityTracker;
import com.lambda.DownloadSession;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.downloader.billing.PurchaseChecker;
import com.lambda.downloader.download.FileDownloadTask;
import com.lambda.downloader.download.Signatures;
import com.lambda.fb_video.R;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowserActivity extends BaseActivity {


	/**
	 * Saves the page URL under "url" together with the WebView back/forward state, so the restore
	 * callbacks and onCreate can recover the same page after the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("url", webView.getUrl());
		webView.saveState(outState);
	}

	/**
	 * Registers the purchase receiver each time the activity comes to the front, and onPause
	 * unregisters it. Broadcasts sent while paused are therefore missed, and the isAdsRemoved
	 * check here catches up on them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("android.action.ACTION_REMOVE_ADS_PURCHASED");
		registerReceiver(adsPurchasedReceiver, filter);

		if (PurchaseChecker.isAdsRemoved(this)) { // remove ads thingy
			hideRemoveAdsControls();
		}
	}

	/**
	 * Restores WebView history first, then recovers currentUrl. A missing or empty "url" entry, or
	 * any exception while reading it, falls back to homeUrl.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);

		if (savedInstanceState != null) {
			try {
				currentUrl = savedInstanceState.getString("url");
				if (currentUrl == null || "".equals(currentUrl)) {
					currentUrl = homeUrl;
				}
			} catch (Exception e) {
				currentUrl = homeUrl;
			}
		}
	}

    /**
     * The PersistableBundle variant repeats the same restore steps, so both restore callbacks
     * leave currentUrl in the same state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		webView.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
			try {
				currentUrl = savedInstanceState.getString("url");
				if (currentUrl == null || "".equals(currentUrl)) {
					currentUrl = homeUrl;
				}
			} catch (Exception e) {
				currentUrl = homeUrl;
			}
		}
    }

	/**
	 * Page script calls this through the "FBDownloader" bridge on a WebView background thread, so
	 * the prompt is posted to the UI thread. onLoadResource also calls it directly. While a prompt
	 * is open, the downloadDialogShowing check drops repeated reports.
	 */
	@JavascriptInterface
	public void processVideo(final String videoUrl) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!downloadDialogShowing) {
					showDownloadPrompt(videoUrl, false);
				}
			}
		});
	}

	/**
	 * Builds a three-button dialog: download, watch in VideoPlayerActivity, or cancel. With
	 * watchOptional true, the URL is a navigation link and extractVideoUrl pulls the video address
	 * out of it; if that returns null, trim throws and the catch below reports the error and
	 * clears the flag. URLs containing google.com/ or youtube.com/ get a toast and no dialog.
	 */
	public void showDownloadPrompt(String videoUrl, boolean watchOptional) {

		ActivityHelper.onDownloadPromptRequested();

		try {
			final String targetUrl = (watchOptional ? extractVideoUrl(videoUrl) : videoUrl).trim();

			if (isCopyrightedUrl(targetUrl)) {
				Toast.makeText(getApplicationContext(),
						"NOT allowed to download copyrighted material",
						Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(BrowserActivity.this);
				dialog.setMessage(getString(R.string.what_you_would_like_to_do));
				dialog.setPositiveButton(getString(R.string.confirm_download),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadDialogShowing = false;

								// The file name is the current time in milliseconds with no
								// extension, for example a value like 1234567890123.
								final String fileName = System
										.currentTimeMillis() + "";
								try {
									// Remote AppBrain settings choose the download path. When
									// "useOldDownloadTask" is "true", and either
									// "evenHigherThanKitkat" ends with "true" or the device runs
									// KitKat or lower, an exception is thrown on purpose so the
									// catch below runs FileDownloadTask. Otherwise the system
									// DownloadManager is used.
									if (AppBrain.getSettings()
											.get("useOldDownloadTask") != null
											&& AppBrain.getSettings()
													.get("useOldDownloadTask")
													.equals("true")) {
										if (AppBrain.getSettings()
												.get("evenHigherThanKitkat") != null
												&& AppBrain.getSettings()
														.get("evenHigherThanKitkat")
														.endsWith("true")) {
											throw new Exception(
													"Remote says use deprecated method");
										}

										if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
											// KitKat or lower: use the fallback download task
											throw new Exception(
													"Remote says use deprecated method");
										}
									}

									// The destination is <external storage>/<package
									// name>/<millis>. The MIME type is forced to video/mp4, and
									// the notification stays visible after completion.
									DownloadManager downloadManager = (DownloadManager) getApplicationContext()
											.getSystemService(
													Context.DOWNLOAD_SERVICE);
									DownloadManager.Request request = new DownloadManager.Request(
											Uri.parse(targetUrl));

									request.setMimeType("video/mp4");
									request.setDestinationUri(Uri
											.parse("file://"
													+ Environment
															.getExternalStorageDirectory()
													+ File.separator
													+ getPackageName()
													+ File.separator
													+ fileName));
									request.allowScanningByMediaScanner();
									request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
									downloadManager.enqueue(request);
									// Only this path broadcasts downloadStartedAction; the
									// FileDownloadTask fallback does not send it.
									sendBroadcast(new Intent(
											downloadStartedAction));

								} catch (Exception e) {
									// Every failure in the DownloadManager branch, including the
									// deliberate throws above, ends up here and hands the same URL
									// and file name to FileDownloadTask.
									new FileDownloadTask(
											getApplicationContext(), targetUrl,
											fileName).execute();
								}

								// The toast and onPromptClosed run after either download path.
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.download_started),
										Toast.LENGTH_SHORT).show();

								downloadSession.onPromptClosed(BrowserActivity.this);
							}
						});

				// Watch streams the URL in VideoPlayerActivity with "streamed" set to true and
				// downloads nothing. Unlike download and cancel, it does not call onPromptClosed.
				dialog.setNegativeButton(getString(R.string.watch),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadDialogShowing = false;

								Intent intent = new Intent(
										BrowserActivity.this,
										VideoPlayerActivity.class);
								intent.putExtra("videoUrl", targetUrl);
								intent.putExtra("streamed", true);
								startActivity(intent);
							}
						});

				dialog.setNeutralButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadDialogShowing = false;
								dialog.dismiss();

								downloadSession.onPromptClosed(BrowserActivity.this);
							}
						});
				// A back press or outside touch only clears the flag; downloadSession is not told
				// the prompt closed.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						downloadDialogShowing = false;

					}
				});

				dialog.setCancelable(true);
				// The flag is set before show so that processVideo and the touch listener see the
				// prompt as open at once.
				downloadDialogShowing = true;
				dialog.show();
			}
		} catch (Exception e) {
			ErrorReporter.logException(e);
			downloadDialogShowing = false;
		}
	}

	/**
	 * Unpacks a video address embedded in a navigation link. It undoes URL escapes, drops
	 * everything up to six characters past a first marker, and cuts from a second marker onward.
	 * Any failure, such as a marker being absent so substring gets a bad index, is reported and
	 * yields null.
	 */
	private String extractVideoUrl(String url) {

		String output = null;

		try {
			output = url.replace("", ":").replace("", "/")
					.replace("%26", "&").replace("", "?")
					.replace("", "=").replace("?src=", "");
			// Turns %25 back into %, undoing one level of double encoding so the remaining escapes
			// read as single ones.
			output = output.replaceAll("%25", "%");

			output = output.substring(output.indexOf("") + 6,
					output.length());
			output = output.replace("&source=", "");
			output = output.substring(0, output.indexOf(""));
		} catch (Exception e) {
			ErrorReporter.logException(e);
			output = null;
		}

		return output;
	}

	/**
	 * Keeps the remove-ads item in removeAdsMenuItem so hideRemoveAdsControls can hide it later,
	 * and hides it right away if the purchase already exists. A failure here is reported, not
	 * thrown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.browser_menu, menu);

		try {
			removeAdsMenuItem = menu.findItem(R.id.action_remove_ads);
			if (PurchaseChecker.isAdsRemoved(this)) {
				removeAdsMenuItem.setVisible(false);
			}
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}

		return true;
	}

	/**
	 * Each menu id is checked separately, and every call still falls through to super, so
	 * unmatched items keep their default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_remove_ads) {
			try {
				// Starts the billing flow for the remove-ads product. Hiding the controls happens
				// separately, when onResume or the receiver sees PurchaseChecker report the
				// purchase.
				BillingManager.getInstance().purchaseRemoveAds(this,
						"com.lambda.fb_video.removeads");
			} catch (Exception e) {
				ErrorReporter.logException(e);
			}
		}

		if (item.getItemId() == android.R.id.home) {
			ActivityHelper.onLeavingActivity(this);
			finish();
		}

		if (item.getItemId() == R.id.action_refresh) {
			reloadPage();
		}

		if (item.getItemId() == R.id.action_help) {
			startActivity(new Intent(this, HelpActivity.class));
		}

		if (item.getItemId() == R.id.action_go_to_download_progress) {
			startActivity(new Intent(this, DownloadsProgressActivity.class));
			ActivityHelper.onLeavingActivity(this);
		}

		// Logout removes every cookie, which ends the web session, then clears the cache and
		// returns to homeUrl. On Lollipop and later cookie removal is asynchronous, so the cache
		// clear and reload wait for the callback; older versions use the synchronous call.
		if (item.getItemId() == R.id.action_logout) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().removeAllCookies(
						new ValueCallback() {

							@Override
							public void onReceiveValue(Object value) {
								handleLogout((Boolean) value);
							}

							public void handleLogout(Boolean removed) {
								webView.clearCache(true);
								webView.loadUrl(homeUrl);
							}

						});
			} else {
				CookieManager.getInstance().removeAllCookie();
				webView.clearCache(true);
				webView.loadUrl(homeUrl);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the progress bar, blanks the current view, then reloads. onPageFinished hides the bar
	 * again. Does nothing while webView is still null.
	 */
	private void reloadPage() {
		if (webView != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			try {
				webView.clearView();
			} catch (Exception e) {
				ErrorReporter.logException(e);
			}
			webView.reload();
		}
	}

	/**
	 * Returns true only when the WebView had history to step back through; onBackPressed leaves
	 * the activity otherwise.
	 */
	public boolean goBackInWebView() {
		boolean handled = false;

		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// unregisterReceiver throws if the receiver is not registered. That exception is
			// reported instead of crashing the pause.
			unregisterReceiver(adsPurchasedReceiver);
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}

	}

	/**
	 * Re-checks PurchaseChecker on each purchase broadcast, and only a confirmed purchase hides
	 * the ad controls.
	 */
	class AdsPurchasedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (PurchaseChecker.isAdsRemoved(BrowserActivity.this)) {
					hideRemoveAdsControls();
				}
			} catch (Exception e) {
				ErrorReporter.logException(e);
			}
		}
	}

	/**
	 * Creates an empty .jpg in the public Pictures folder for the camera to write into.
	 * createTempFile inserts random characters between prefix and suffix, so repeated calls do not
	 * collide.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName,
				".jpg",
				storageDir);
	}

	/**
	 * Handles full-screen custom views and page file pickers for the WebView.
	 */
	public class FileChooserChromeClient extends WebChromeClient {

		/**
		 * Non-null while a custom view fills fullscreenContainer; any further request is refused
		 * through its callback.
		 */
		private View fullscreenView;

		/**
		 * Moves a full-screen view, such as HTML5 video, into fullscreenContainer and hides the
		 * normal content layout behind it.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			if (fullscreenView != null) {
				callback.onCustomViewHidden();
			} else {
				fullscreenContainer.addView(view, fullscreenLayoutParams);
				fullscreenView = view;

				contentLayout.setVisibility(View.GONE);
				fullscreenContainer.setVisibility(View.VISIBLE);
				fullscreenContainer.bringToFront();
			}
		}

		/**
		 * Answers a page file input with a chooser offering gallery images and, when a camera app
		 * exists and a photo file could be made, a camera capture. Any pending earlier callback is
		 * answered with null first, so that page is not left waiting. The result returns in
		 * onActivityResult with request code 1.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams params) {

			if (fileCallback != null) {
				fileCallback.onReceiveValue(null);
			}
			fileCallback = filePathCallback;

			// Set up the intent to take a photo
			Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (pictureIntent.resolveActivity(getPackageManager()) != null) {

				// Create the File where the photo should go
				File photoFile = null;
				try {
					photoFile = createImageFile();
					pictureIntent.putExtra("PhotoPath", cameraPhotoPath);
				} catch (IOException ex) {
					// Error occurred while creating the File
					Log.e("MainActivity", "Unable to create Image File", ex);
				}

				// Continue only if the File was successfully created
				if (photoFile != null) {
					// onActivityResult falls back to this path when the result comes back with no
					// Intent, which is the case for a camera capture written to EXTRA_OUTPUT.
					cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
					pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				} else {
					// Without a file to write into, the camera option is dropped, and the chooser
					// offers only the gallery picker.
					pictureIntent = null;
				}
			}

			// Set up the intent to get an existing image
			Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
			fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
			fileIntent.setType("image/*");

			// Define an array of all the possible choices for the user to choose from
			Intent[] intentArray;
			if (pictureIntent != null) {
				intentArray = new Intent[]{pictureIntent};
			} else {
				// An empty initial-intents array leaves ACTION_GET_CONTENT for images as the only
				// choice.
				intentArray = new Intent[0];
			}

			// Set up the intent to show the chooser
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			startActivityForResult(chooserIntent, 1);
			return true;
		}
	}

	/**
	 * On Lollipop and later, request code 1 with a pending fileCallback delivers at most one Uri:
	 * the camera path when no Intent came back, otherwise the Intent's data string. A cancel or
	 * missing data delivers null, meaning no file was chosen. The callback is then cleared so the
	 * next chooser starts fresh. KitKat and lower do the same with legacyFileCallback and
	 * cameraUri.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == 1 && fileCallback != null) {

				Uri[] resultsArr = null;

				// Check that the response is a good one
				if (resultCode == RESULT_OK) {
					if (intent == null) {
						// If there is not data, then we may have taken a photo
						if (cameraPhotoPath != null) {
							resultsArr = new Uri[]{Uri.parse(cameraPhotoPath)};
						}
					} else {
						String dataString = intent.getDataString();
						if (dataString != null) {
							resultsArr = new Uri[]{Uri.parse(dataString)};
						}
					}
				}

				fileCallback.onReceiveValue(resultsArr);
				fileCallback = null;
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			if (requestCode == 1 && legacyFileCallback != null) {
				if (requestCode == 1 && legacyFileCallback != null) {
					Uri result = null;
					try {
						result = resultCode != RESULT_OK ? null
								: intent == null ? cameraUri : intent.getData();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG)
								.show();
					}
					legacyFileCallback.onReceiveValue(result);
					legacyFileCallback = null;
				}
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}

	}

	private boolean isCopyrightedUrl(String videoUrl) {
		boolean copyrighted = false;

		if (videoUrl != null && videoUrl.contains("google.com/")
				|| videoUrl != null && videoUrl.contains("youtube.com/")) {
			copyrighted = true;
		}
		return copyrighted;
	}

	/**
	 * Order matters here. The markers must be decoded before the WebView client runs, because
	 * onPageFinished and shouldOverrideUrlLoading read pageLoadUrl and videoUrlMarker, and the
	 * user-agent rewrite needs the decoded user-agent markers.
	 */
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		// Created here so that onResume, which always follows onCreate, has a receiver to
		// register.
		adsPurchasedReceiver = new AdsPurchasedReceiver();

		Toolbar toolbar = (Toolbar) this.findViewById(R.id.browserToolbar);
		toolbar.setTitle(this.getString(R.string.browser_label));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);

		// Full-screen custom views are centred and sized to their content.
		fullscreenLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);


		// Initialized before any prompt can appear, because the download button reads
		// AppBrain.getSettings().
		AppBrain.init(this);


		// Same recovery of currentUrl as the restore callbacks. With no saved state it keeps
		// homeUrl from its initializer.
		if (savedInstanceState != null) {
			try {
				currentUrl = savedInstanceState.getString("url");
				if (currentUrl == null || "".equals(currentUrl)) {
					currentUrl = homeUrl;
				}
			} catch (Exception e) {
				currentUrl = homeUrl;
			}
		}

		if (pageLoadUrl != null || videoUrlMarker != null) {
			pageLoadUrl = null;
			pageLoadUrl.equals("");

			try {
				throw new Exception("Not encrypted");
			}

			catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.logException(e);
				pageLoadUrl = "";
				videoUrlMarker = "";
				fallbackUserAgent = "";
				currentUrl = "";
			}

		}

		// Every marker is decoded with the app signature hash as the key. Some use xorDecode and
		// others xor, so each field must stay paired with the routine its bytes were made for.
		String seed = Signatures.getSignatureHash(this.getApplicationContext());
		pageLoadUrl = Signatures.xorDecode(new String(encryptedTargetMarker), seed);
		videoUrlMarker = Signatures.xorDecode(new String(encryptedVideoMarker), seed);
		uaMarkerStart = Signatures.xor(new String(encryptedUaMarkerStart), seed);
		uaReplacement = Signatures.xorDecode(new String(encryptedUaReplacement), seed);
		fallbackUserAgent = Signatures.xor(new String(encryptedFallbackUa), seed);
		uaTokenStart = Signatures.xorDecode(new String(encryptedTokenStart), seed);
		uaTokenReplacement = Signatures.xor(new String(encryptedTokenReplacement), seed);
		uaTokenEnd = Signatures.xorDecode(new String(encryptedTokenEnd), seed);

		findViewById(R.id.progressBar).bringToFront();

		contentLayout = (LinearLayout) findViewById(R.id.linearlayout);
		fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		// JavaScript must be on for the bridge. Page scripts reach processVideo through it, and on
		// API 17 and later only @JavascriptInterface methods of the activity are callable.
		webView.addJavascriptInterface(this, "FBDownloader");

		// The shared session is told each time a prompt closes after a download or cancel.
		downloadSession = ActivityTracker.getSession(getApplicationContext());

		try {
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Rewrites the default user agent in two steps. First, the span from uaMarkerStart up to
		// the next ";" is swapped for uaReplacement: with "A (X 1; Y)" and marker "X", markerStart
		// is 3 and markerEnd is 6, giving "A (R; Y)". If either end is missing, or the result
		// lacks uaReplacement, the whole string becomes fallbackUserAgent.
		String ua = webView.getSettings().getUserAgentString();
		try {
			int markerStart = ua.indexOf(uaMarkerStart);
			if (markerStart == -1) {
				ua = fallbackUserAgent;
			} else {
				int markerEnd = ua.indexOf(";", markerStart);
				if (markerEnd == -1) {
					ua = fallbackUserAgent;
				} else {
					ua = ua.substring(0, markerStart) + uaReplacement
							+ ua.substring(markerEnd);
				}
			}

			if (!ua.contains(uaReplacement)) {
				ua = fallbackUserAgent;
			}

			// Second step: a token running from uaTokenStart to the next space is replaced, but
			// only if that space is no later than the first uaTokenEnd. If uaTokenEnd is absent,
			// indexOf gives -1 and nothing changes.
			int tokenStart = ua.indexOf(uaTokenStart);
			if (tokenStart != -1) {
				int tokenEnd = ua.indexOf(" ", tokenStart);
				if (tokenEnd != -1 && tokenEnd <= ua.indexOf(uaTokenEnd)) {
					ua = ua.substring(0, tokenStart) + uaTokenReplacement
							+ ua.substring(tokenEnd);
				}
			}

			webView.getSettings().setUserAgentString(ua);
    	} catch (Exception e) {
			ErrorReporter.logException(e);
		}

		try {
			// CookieSyncManager serves older versions. From Lollipop on, third-party cookies must
			// be enabled per WebView, which is done below.
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().setAcceptCookie(true);
			CookieSyncManager.getInstance().startSync();

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}

		} catch (Exception e) {
			ErrorReporter.logException(e);
		}

		webView.setWebViewClient(new PageWebViewClient());

		webView.bringToFront();

		// While a download prompt is up, touches are consumed so the page underneath cannot be
		// tapped. Returning false otherwise lets the WebView handle them.
		webView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (downloadDialogShowing) {
					return true;
				}

				return false;
			}
		});

		webView.setWebChromeClient(new FileChooserChromeClient());
		// Loads either homeUrl or the URL recovered from saved state.
		webView.loadUrl(currentUrl);
		findViewById(R.id.linearlayout).bringToFront();

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.bringToFront();

		/* SWIPE REFRESH */
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		// The refresh spinner is cleared on a fixed 2000 ms timer, whether or not the reload has
		// finished; the progress bar follows the real load.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				BrowserActivity.this.reloadPage();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						swipeRefreshLayout.setRefreshing(false);
					}
				}, 2000);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back first walks WebView history and leaves the activity only when there is none.
		if (!goBackInWebView()) {
			super.onBackPressed();
		}
	}

	/**
	 * Called from onResume and the receiver. removeAdsMenuItem is still null if the menu has not
	 * been built yet; that failure is caught and reported, and the banner is hidden either way.
	 */
	private void hideRemoveAdsControls() {
		try {
			removeAdsMenuItem.setVisible(false);
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}

		findViewById(R.id.browser_appBrainBanner).setVisibility(View.GONE);
	}

	/**
	 * Watches page loads, resources and navigations for video links, and keeps in-app navigation
	 * to matching pages.
	 */
	private class PageWebViewClient extends WebViewClient {


		@Override
		public void onPageFinished(WebView view, String url) {
				// After every finished page, pageLoadUrl is loaded into the same WebView before
				// the progress bar is hidden.
				webView.loadUrl(pageLoadUrl);

			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {

			// A malformed URL leaves urlObj null, so the path test is skipped. The contains test
			// below still runs on the raw string.
			URL urlObj = null;
			try {
				urlObj = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// Only the lower-cased path is compared against the two suffixes, so query strings
			// never affect the match.
			if (urlObj != null
					&& (urlObj.getPath().toLowerCase().endsWith("")
							|| urlObj.getPath().toLowerCase().endsWith(""))) {
				processVideo(url);
			}

			// Any resource containing ".jpg", or the second pattern, loads pageLoadUrl again. It
			// therefore runs repeatedly as content streams in, not only when the page ends.
			if (url.contains(".jpg") || url.contains("")) {
				webView.loadUrl(pageLoadUrl);
			}

			super.onLoadResource(view, url);
		}

		/**
		 * Sub-resource errors are ignored. For the main frame, the failing URL becomes currentUrl
		 * and an OK dialog reloads it. errorDialogShown is only ever set to true, so this dialog
		 * appears at most once per activity instance.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onReceivedError(final WebView view,
				final WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			if (!request.isForMainFrame()) {
				return;
			}

			final String failingUrl = request.getUrl().toString();

			try {
				BrowserActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						try {
							currentUrl = failingUrl;

							if (errorDialogShown == false) {
								errorDialogShown = true;
								//show error dialog
								AlertDialog dialog = new AlertDialog.Builder(BrowserActivity.this).create();
								dialog.setTitle(getString(R.string.error_occurred));
								dialog.setMessage(getString(R.string.error_desc));

								dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.confirm_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {

												dialog.dismiss();
												view.loadUrl(failingUrl);
											}
										});
												dialog.show();
											}
									} catch (Exception ignored) {

									}
								}
				});
			} catch (Exception e) {

			}
		}

		/**
		 * Older-API variant with the same dialog and once-only flag, but it has no main-frame
		 * check of its own.
		 */
		@Override
		public void onReceivedError(final WebView view, int errorCode,
				String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			try {
				BrowserActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							currentUrl = failingUrl;
							if (errorDialogShown == false) {
								errorDialogShown = true;

								//show error dialog
								AlertDialog dialog = new AlertDialog.Builder(BrowserActivity.this).create();
								dialog.setTitle(getString(R.string.error_occurred));
								dialog.setMessage(getString(R.string.error_desc));

								dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.confirm_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {

												dialog.dismiss();
												view.loadUrl(failingUrl);
											}
										});


								dialog.show();
							}
						} catch (Exception ignored) {

						}
					}
				});
			} catch (Exception e) {
			}
		}

		/**
		 * Routes each navigation. URLs containing videoUrlMarker open the prompt with extraction.
		 * facebook.com/ and two other patterns load in this WebView and update currentUrl.
		 * Anything else goes to an external app via ACTION_VIEW, or to a FinestWebView screen if
		 * no app accepts it. Returning true means the WebView never navigates on its own.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();

			try {
				if (url.contains(videoUrlMarker)) {
					showDownloadPrompt(url, true);
				} else {
					if (url.contains("facebook.com/") || url.contains("")
							|| url.contains("")) {
						currentUrl = url;
						view.loadUrl(url);
					} else {
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "" + url;
						}

						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							ActivityHelper.onLeavingActivity(BrowserActivity.this);
							new FinestWebView.Builder(BrowserActivity.this).a(true).b(true).a(url);
						}
					}
				}

			} catch (Exception e) {
				ErrorReporter.logException(e);
			}

			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			try {
				if (url.contains(videoUrlMarker)) {
					showDownloadPrompt(url, true);
				} else {
					if (url.contains("facebook.com/") || url.contains("")
							|| url.contains("")) {
						currentUrl = url;
						view.loadUrl(url);
					} else {
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "" + url;
						}

						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							ActivityHelper.onLeavingActivity(BrowserActivity.this);
							new FinestWebView.Builder(BrowserActivity.this).a(true).b(true).a(url);
						}
					}
				}

			} catch (Exception e) {
				ErrorReporter.logException(e);
			}

			return true;
		}

	}

	/**
	 * Broadcast after a DownloadManager enqueue, so other components can react to a started
	 * download.
	 */
	private static final String downloadStartedAction = "com.lambda.fb_video.DOWNLOAD_STARTED";
	/**
	 * Encoded byte arrays that onCreate decodes with the signature hash into pageLoadUrl,
	 * videoUrlMarker and the user-agent fields.
	 */
	private static final byte[] encryptedTargetMarker = new byte[]{};
	private static final byte[] encryptedUaMarkerStart = new byte[]{};
	private static final byte[] encryptedUaReplacement = new byte[]{};
	private static final byte[] encryptedFallbackUa = new byte[]{};
	private static final byte[] encryptedVideoMarker = new byte[]{};
	private static final byte[] encryptedTokenStart = new byte[]{};
	private static final byte[] encryptedTokenReplacement = new byte[]{};
	private static final byte[] encryptedTokenEnd = new byte[]{};
	/**
	 * Start page, logout target, and fallback whenever no usable URL is saved.
	 */
	private static final String homeUrl = "https://m.facebook.com";
	private FrameLayout.LayoutParams fullscreenLayoutParams;
	private ValueCallback<Uri> legacyFileCallback;
	/**
	 * The pending Lollipop-and-later file chooser callback. It is answered with a result or null
	 * in onActivityResult, then cleared.
	 */
	private ValueCallback<Uri[]> fileCallback;
	private String cameraPhotoPath;
	private Uri cameraUri;

	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * volatile because the JavaScript bridge thread reads it in processVideo while the UI thread
	 * writes it.
	 */
	volatile boolean downloadDialogShowing = false;
	private DownloadSession downloadSession;
	private boolean errorDialogShown = false;
	/**
	 * Used for the first load in onCreate and updated by in-WebView navigation and main-frame
	 * errors.
	 */
	private String currentUrl = homeUrl;
	private LinearLayout contentLayout;
	private FrameLayout fullscreenContainer;
	MenuItem removeAdsMenuItem;
	private ProgressBar progressBar;
	AdsPurchasedReceiver adsPurchasedReceiver;
	private WebView webView;

	/**
	 * Null until onCreate decodes it; onPageFinished and onLoadResource then load it into the
	 * WebView.
	 */
	private String pageLoadUrl = null;
	private String uaMarkerStart;
	private String uaReplacement;
	private String fallbackUserAgent;
	private String videoUrlMarker = null;
	private String uaTokenStart;
	private String uaTokenReplacement;
	private String uaTokenEnd;


}
