/*
 * Share dialog that builds its web view with ShareMessageWebClient in setupWebView and reports
 * closing through ShareMessageDismissListener; it keeps the back key enabled, so back steps
 * through page history before cancelling.
 */
package com.ralnevan.android.ui;

import android.app.Activity;

import com.ralnevan.android.jp.widget.JPUIWebView;

public final class ShareMessageDialog extends PartialViewDialog {

    public ShareMessageDialog(Activity owner, int requestedFeature) {
        super(owner, requestedFeature);
        ShareMessageDismissListener listener = new ShareMessageDismissListener(this);
        setOnDismissListener(listener);
    }

    @Override
    public final void setupWebView() {
        JPUIWebView webView = new JPUIWebView(getOwnerActivity());
        ShareMessageWebClient webClient = new ShareMessageWebClient(this, webView);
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
