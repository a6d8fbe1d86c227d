/*
 * Upgrade dialog that creates its web view with UpgradeUserWebClient in setupWebView and reports
 * closing through UpgradeUserDismissListener; it keeps the base back key behaviour, stepping back
 * through history before cancelling.
 */
package com.ralnevan.android.ui;

import android.app.Activity;

import com.ralnevan.android.jp.widget.JPUIWebView;

public final class UpgradeUserDialog extends PartialViewDialog {
    
    public UpgradeUserDialog(Activity owner, int requestedFeature) {
        super(owner, requestedFeature);
        UpgradeUserDismissListener listener = new UpgradeUserDismissListener(this);
        setOnDismissListener(listener);
    }

    @Override
    public final void setupWebView() {
        JPUIWebView webView = new JPUIWebView(getOwnerActivity());
        UpgradeUserWebClient webClient = new UpgradeUserWebClient(this, webView);
        this.webClient = webClient;
        if (this.webView != null) {
            this.webView.setWebViewClient(webClient);
        }
        this.webView = webView;
        if (this.webClient != null) {
            this.webView.setWebViewClient(this.webClient);
        }
    }

}
