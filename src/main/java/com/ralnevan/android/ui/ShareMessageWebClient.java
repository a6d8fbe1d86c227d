/*
 * Adds no handling of its own: the override only forwards to PartialViewWebClient, so
 * dismiss_window still cancels the share dialog.
 */
package com.ralnevan.android.ui;

import android.webkit.WebView;

import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;

public final class ShareMessageWebClient extends PartialViewWebClient {
    public ShareMessageWebClient(final ShareMessageDialog dialog, JPUIWebView webView) {
        super(dialog, webView);
    }

    @Override
    public final void dispatchNgcoreUrl(WebView view, String url) throws SDKException {
        super.dispatchNgcoreUrl(view, url);
    }
}
