/*
 * Connects the dashboard activity's WebView to the app through the hooks of its shared base
 * client. Page events drive the activity's progress view and back button. Diary, mini-mail and
 * session-end URLs dispatch a CompletionEvent keyed by the activity's responseId and then finish
 * the activity. Purchase URLs hand order data to the billing manager, and logout loads the API
 * host's /_logout page. shouldOverrideUrlLoading records in logoutPending whether a navigation
 * targets /_logout, and handleSessionCallback reads that flag to turn off auto-login.
 */
package com.ralnevan.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.billing.BillingManager;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;

import app.dialog.LogoutCallback;
import app.dialog.ServerSettings;

import app.activity.ErrorLogger;
import app.support.CompletionEvent;
import app.support.DialogRegistry;
import app.support.UrlParamParser;

import notification.tasks.NotifyObserversTask;

import webview.RalnevanWebViewClient;

public final class DashboardWebViewClient extends RalnevanWebViewClient {
    public final RalnevanDashboardActivity activity;
    /**
     * Written on each navigation that the base client does not consume; read only by
     * handleSessionCallback.
     */
    public boolean logoutPending = false;

    public DashboardWebViewClient(RalnevanDashboardActivity dashboardActivity, WebView webView) {
        super(webView);
        this.activity = dashboardActivity;
    }

    @Override
    public final void handleDiaryWriterResponse() {
        // The event carries the activity's responseId as its key, and has_completed true marks
        // success; the activity closes right after dispatching it.
        String responseId = this.activity.responseId;
        CompletionEvent event = new CompletionEvent(responseId);
        event.extras.putBoolean("has_completed", true);
        DialogRegistry.getInstance().dispatch(event);
        this.activity.finish();
    }

    /**
     * The login, SDK-out, OAuth and cancel hooks do nothing in the dashboard.
     */
    @Override
    public final void handleLoginSession(String path) {
    }

    @Override
    public final void handleLoginSdkOutCallback(String redirectUrl) {
    }

    @Override
    public final void handleOauthCallback(String redirectUrl) {
    }

    @Override
    public final void handleLoginCancel() {
    }

    @Override
    public final void handleLogout() throws SDKException {
        // The cast requires the login controller singleton to be a JPLoginController; any other
        // type throws ClassCastException.
        LoginController loginController = LoginController.getInstance();
        NoOpLogoutListener noOpLogoutListener = new NoOpLogoutListener();
        RalnevanWebViewClient webViewClient = this.activity.webViewClient;
        JPLoginController jpLoginController = (JPLoginController) loginController;
        String logoutUrl;
        try {
            // The logout URL is the configured API host plus /_logout. If the config lookup
            // throws, or the activity has no WebView client yet, logout is skipped.
            logoutUrl = ((ServerSettings) ServerConfig.getInstance()).apiHost + "/_logout";
            if (webViewClient == null) {
                return;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return;
        }
        // The page loads through the activity's client, and the callback is given the same URL and
        // login controller.
        webViewClient.loadUrl(logoutUrl, new LogoutCallback(jpLoginController, logoutUrl, noOpLogoutListener));
    }

    @Override
    public final void handleIabPurchase(String url) {
        // Missing parameters stay as empty strings; for example, ?order_id=7&product_id=p starts a
        // purchase with ("7", "p", "").
        Bundle parseParams = UrlParamParser.parseUrlParams(url);
        String orderId = "";
        String productId = "";
        String unitPrice = "";
        if (parseParams.containsKey("order_id")) {
            orderId = parseParams.getString("order_id");
        }

        if (parseParams.containsKey("product_id")) {
            productId = parseParams.getString("product_id");
        }

        if (parseParams.containsKey("unit_price")) {
            unitPrice = parseParams.getString("unit_price");
        }

        // The activity's observer is attached before the purchase starts so that it is in place
        // for the purchase notifications.
        BillingManager.getInstance().purchaseNotifier.addObserver(this.activity.purchaseObserver);
        BillingManager.getInstance().startPurchase(orderId, productId, unitPrice);
    }

    @Override
    public final void handleMinimailSenderResponse() {
        // This is the same completion signal as the diary response: success under the activity's
        // responseId, then close.
        String responseId = this.activity.responseId;
        CompletionEvent sendMessageViaMinimailEvent = new CompletionEvent(responseId);
        sendMessageViaMinimailEvent.extras.putBoolean("has_completed", true);
        DialogRegistry.getInstance().dispatch(sendMessageViaMinimailEvent);
        this.activity.finish();
    }

    @Override
    public final void handleMailtoLink(String url) {
        // SENDTO with the mailto: URI asks for an email app addressed from the link; the dashboard
        // stays open.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SENDTO");
        intent.setData(Uri.parse(url));
        this.activity.startActivity(intent);
    }

    @Override
    public final void handleSessionCallback(String url) throws SDKException {
        // Only a session callback carrying please_login ends the dashboard, and it reports
        // has_completed false.
        if (UrlParamParser.parseUrlParams(url).containsKey("please_login")) {
            // If the navigation before this one was /_logout, auto-login is turned off so the next
            // session does not sign back in.
            if (logoutPending) {
                LoginController.getInstance().setAutoLogin(false);
            }
            String responseId = this.activity.responseId;
            CompletionEvent event = new CompletionEvent(responseId);
            event.extras.putBoolean("has_completed", false);
            DialogRegistry.getInstance().dispatch(event);
            // Observers are notified on the main handler through a NotifyObserversTask(1), also
            // kept as the center's pendingTask. Without an initialized center only an error is
            // logged, but the event has already been sent and the activity still finishes.
            NotificationCenter notificationCenter = NotificationCenter.instance;
            if (notificationCenter == null) {
                ErrorLogger.logError("Ralnevan system is not initialized.", "NotificationCenter", "notify()");
            } else {
                NotifyObserversTask task = notificationCenter.pendingTask = new NotifyObserversTask(1);
                notificationCenter.mainHandler.post(task);
            }
            this.activity.finish();
        }
    }

    @Override
    public final void handlePageStarted() {
        View view = this.activity.progressView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void resetState() {
        View view = this.activity.progressView;
        if (view != null) {
            // INVISIBLE hides the view but keeps its layout space.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap icon) {
        super.onPageStarted(webView, url, icon);
        View view = this.activity.progressView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Flushing writes the cookies set by the page to persistent storage.
        CookieManager.getInstance().flush();
        View view = this.activity.progressView;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        // The back button is enabled only while the WebView has history to go back to.
        boolean canGobackCheck = webView.canGoBack();
        this.activity.backButton.setEnabled(canGobackCheck);

    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String url) {
        Log.e("RalnevanDashboardActivity", "onReceivedError" + errorCode + ":" + description);
        super.onReceivedError(webView, errorCode, description, url);
        // Loading stops and the spinner hides, so the failed page does not keep showing progress.
        webView.stopLoading();
        View view = this.activity.progressView;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The base client gets first say; when it consumes the URL, logoutPending keeps its
        // previous value.
        if (super.shouldOverrideUrlLoading(view, request)) {
            return true;
        }
        Uri url = request.getUrl();
        String path = url.getPath();
        // Compared ignoring case, so "/_LOGOUT" also counts; a URL with no path does not count.
        this.logoutPending = "/_logout".equalsIgnoreCase(path);
        // False lets the WebView load the URL itself.
        return false;
    }
}
