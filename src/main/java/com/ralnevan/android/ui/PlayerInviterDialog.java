/*
 * Invite dialog that installs its own web client in setupWebView and reports closing through
 * PlayerInviterDismissListener. With back handling off, back falls to Dialog's default, which
 * leaves a non-cancelable dialog open.
 */
package com.ralnevan.android.ui;

import android.app.Activity;

import com.ralnevan.android.jp.widget.JPUIWebView;

public final class PlayerInviterDialog extends PartialViewDialog {
    
    public PlayerInviterDialog(Activity owner, int requestedFeature) {
        super(owner, requestedFeature);
        PlayerInviterDismissListener listener = new PlayerInviterDismissListener(this);
        setOnDismissListener(listener);
        setBackKeyEnabled(false);
    }

    @Override
    public final void setupWebView() {
        JPUIWebView webView = new JPUIWebView(getOwnerActivity());
        PlayerInviterWebClient webClient = new PlayerInviterWebClient(this, webView);
        this.webClient = webClient;
        // On the first call from the base constructor, webView is still null, so only the later
        // assignment takes effect.
        if (this.webView != null) {
            this.webView.setWebViewClient(webClient);
        }
        this.webView = webView;
        if (this.webClient != null) {
            this.webView.setWebViewClient(this.webClient);
        }
    }
}
