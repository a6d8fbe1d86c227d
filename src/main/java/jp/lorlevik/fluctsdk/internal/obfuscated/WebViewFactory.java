/*
 * Builds a new configured WebView on each createWebView call, sets the chrome and view clients
 * given at construction, and logs each creation at verbose level.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.lorlevik.fluctsdk.shared.LogWriter;

/**
 * Makes the ad WebView: JavaScript and DOM storage on, no scroll bars, transparent, with the
 * handler's clients.
 */
public class WebViewFactory {
    private final Context context;
    private final WebChromeClient chromeClient;
    private final WebViewClient webViewClient;
    private final LogWriter logWriter;

    public WebViewFactory(Context context, WebChromeClient chromeClient, WebViewClient webViewClient, LogWriter logWriter) {
        this.context = context;
        this.chromeClient = chromeClient;
        this.webViewClient = webViewClient;
        this.logWriter = logWriter;
    }

    public WebView createWebView() {
        // Every WebView from this factory shares the same client instances.
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page media does not start by itself; playback needs a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // With a transparent background, whatever lies behind the view shows through wherever the
        // page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        logWriter.verbose("WebViewFactory", "WebView created");
        return webView;
    }
}
