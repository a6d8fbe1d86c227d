package com.ralnevan.android.sphybrid.widgets;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The game's WebView: scripts on, transparent over the GL layer, and invokeJS to run a script in
 * the page.
 */
public class WGFWebView extends WebView {

	public WGFWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setBackgroundColor(0);
	}

	public void invokeJS(String script) {
		evaluateJavascript(script, null);
	}
}
