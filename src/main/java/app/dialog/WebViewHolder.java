/*
 * Pairs one login web view with the LoginWebViewClient that is set on it; both fields start as
 * null.
 */
package app.dialog;

import com.ralnevan.android.jp.widget.JPUIWebView;

public final class WebViewHolder {

    public JPUIWebView webView;
    public com.ralnevan.android.jp.LoginWebViewClient webViewClient;
}
