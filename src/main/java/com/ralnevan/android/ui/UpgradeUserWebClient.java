/*
 * Closes the upgrade dialog when the page reports upgrade_callback, logging an error status, and
 * drops the connection alert that the base client raises on load errors.
 */
package com.ralnevan.android.ui;

import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;

import app.support.UrlParamParser;

public final class UpgradeUserWebClient extends PartialViewWebClient {
    
    public final UpgradeUserDialog dialog;

    public UpgradeUserWebClient(final UpgradeUserDialog dialog, JPUIWebView webView) {
        super(dialog, webView);
        this.dialog = dialog;
    }

    @Override
    public final void dispatchNgcoreUrl(WebView view, String url) throws SDKException {
        super.dispatchNgcoreUrl(view, url);

        if (url.startsWith("ngcore:///upgrade_callback")) {
            String status = UrlParamParser.parseUrlParams(url).getString("status");
            if (status.equals("error")) {
                Log.e("UpgradeUserDialog", "Error. User upgrade failed.");
            }
            // The dialog is cancelled whatever the status, which fires the dismiss listener's
            // callback; an error status is only logged.
            dialog.cancel();
            return;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // No connection alert here, unlike the base client.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
