/*
 * Opens the page named in the intent's URL extra in a full-screen WebView with JavaScript on.
 * GeoWebViewActivity extends this class, and the tests read its webView field.
 */
package com.sylavik.pmans;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewDialogActivity extends AppCompatActivity {
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open inside the WebView
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
