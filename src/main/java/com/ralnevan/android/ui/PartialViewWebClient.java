/*
 * Base client for the partial-view dialogs, handling the ngcore and SDK commands that a page sends
 * while it lives in a PartialViewDialog. Login, logout, token, SSO and billing commands are only
 * logged. A session callback asking for login notifies every registered login listener, dismisses
 * and clears the dialog that DialogManager holds, then cancels this dialog. A page start shows the
 * shared spinner, resetState cancels it, and load errors raise a connection alert.
 */
package com.ralnevan.android.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;
import app.activity.ActivityHolder;
import app.support.UrlParamParser;
import webview.RalnevanWebViewClient;

import java.util.HashSet;

public abstract class PartialViewWebClient extends RalnevanWebViewClient {
    public final PartialViewDialog dialog;

    public PartialViewWebClient(final PartialViewDialog dialog, JPUIWebView webView) {
        super(webView);
        this.dialog = dialog;
    }

    @Override
    public void dispatchNgcoreUrl(WebView view, String url) throws SDKException {
        super.dispatchNgcoreUrl(view, url);
        // Only after the parent dispatch does dismiss_window cancel the dialog, which in turn
        // fires the subclass's dismiss listener.
        if (url.startsWith("ngcore:///dismiss_window")) {
            dialog.cancel();
        }
    }

    @Override
    public final void handleLoginSdkOutCallback(String url) {
        Log.w("PartialViewDialog", "Cannnot handle login sdk out command:".concat(url));
    }

    @Override
    public final void handleLoginCancel() {
        Log.w("PartialViewDialog", "Cannot handle login cancel command:");
    }

    @Override
    public final void handleLogout() {
        Log.w("PartialViewDialog", "Cannot handle logout command:");
    }

    @Override
    public final void handleSessionCallback(String url) throws SDKException {
        // Only the presence of the please_login key matters; its value is never read.
        if (UrlParamParser.parseUrlParams(url).containsKey("please_login")) {
            LoginController.getInstance();
            for (Ralnevan.PlatformListener listener : (HashSet<Ralnevan.PlatformListener>) Platform.getInstance()
                .getLoginListeners()) {
                listener.onLoginRequired();
            }
            DialogManager dialogManager = DialogManager.getInstance();
            Dialog activeDialog = dialogManager.dialog;
            if (activeDialog != null && activeDialog.isShowing()) {
                dialogManager.dialog.dismiss();
                // Clearing the slot after dismissal keeps DialogManager from holding a dialog that
                // is gone.
                dialogManager.dialog = null;
            }
            dialog.cancel();
        }
    }

    @Override
    public final void handlePageStarted() {
        dialog.loadingDialog.show();
    }

    @Override
    public final void handleOauthCallback(String url) {
        Log.w("PartialViewDialog", "Cannot handle token update command:");
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    /**
     * Not final, so subclasses can drop the alert, as UpgradeUserWebClient does.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        showConnectionAlert(null);
    }

    @Override
    public final void handleMailtoLink(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        // The current activity, not the dialog's owner, starts the mail intent; when no app
        // handles mail, the link is only logged.
        try {
            ActivityHolder.getInstance().getCurrentActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("PartialViewDialog", "No activity can handle mail link:".concat(url));
        }
    }

    @Override
    public final void handleLoginSession(String url) {
        Log.w("PartialViewDialog", "Cannot handle SSO login command:");
    }

    @Override
    public final void resetState() {
        // Cancels the spinner that handlePageStarted showed.
        dialog.loadingDialog.cancel();
    }

    @Override
    public final void handleIabPurchase(String url) {
        Log.w("PartialViewDialog", "Cannot handle in-app billing command:");
    }
}
