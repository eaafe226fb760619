/*
 * Extends the plain WebView screen so that a page may use the device location. It switches
 * geolocation on, grants each location prompt a page raises, and asks the system for fine location
 * when the app lacks it.
 */
package com.sylavik.pmans;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// The portal page that may ask for the device's location
public class GeoWebViewActivity extends WebViewDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// webView is created in the superclass onCreate, so this call must come before any use of
		// it.
		super.onCreate(savedInstanceState);

		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Allows this origin for the current prompt without asking WebView to retain the
				// grant.
				callback.invoke(origin, true, false);
			}
		});

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		}
	}
}
