package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the FinestWebView library, which no registry serves: the builder keeps its two
 * options and opens the URL in a plain in-app WebView screen.
 */
public class FinestWebView {

    public static class Builder {

        private final Activity activity;
        boolean first;
        boolean second;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder a(boolean option) {
            first = option;
            return this;
        }

        public Builder b(boolean option) {
            second = option;
            return this;
        }

        public void a(String url) {
            activity.startActivity(new Intent(activity, Screen.class).putExtra("url", url));
        }
    }

    /** The in-app screen: a WebView that keeps the links it follows inside itself. */
    public static class Screen extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this);
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }
}
