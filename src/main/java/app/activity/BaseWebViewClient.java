package app.activity;

import android.webkit.WebViewClient;

/**
 * Empty base type that WebView clients in this package extend.
 */
public abstract class BaseWebViewClient extends WebViewClient {}
