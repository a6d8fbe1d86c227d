/*
 * Login dialog that holds two web views, each with its own LoginWebViewClient. Slot 0 is placed in
 * the dialog's layout and serves visible requests; slot 1 is not added to the layout by this class
 * and serves requests that are not visible. prepareLoginView resets every client, sets a 10 s
 * timeout on the chosen one when the request asks for it, shows the dialog for visible requests
 * and returns the chosen client to the caller. Search and menu keys are swallowed, and back steps
 * through the web history. A cancel notifies login listeners through LoginCancelListener, and
 * dismissal blanks the first web view.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.ralnevan.android.jp.widget.JPUIWebView;

import app.activity.ActivityHolder;
import app.activity.LoadingDialog;
import app.activity.LoginRequest;
import app.support.OrientationUtil;
import webview.LoadingStopper;

/**
 * Dialog for login
 */
public final class LoginDialog extends BaseDialog {

    /**
     * Always two entries, filled by createWebViews in the constructor.
     */
    public WebViewHolder webViews[];
    /**
     * True when the display was taller than wide at onCreate; this class does not update it
     * afterwards.
     */
    public boolean portrait;
    public final LoadingDialog progressDialog;

    /**
     * Creates the login dialog
     *
     * @param context
     *        the activity context
     */
    public LoginDialog(Context context) {
        super(context);
        // The owner activity has to be set before createWebViews, which builds each web view from
        // getOwnerActivity.
        setOwnerActivity((Activity) context);
        createWebViews();
        progressDialog = new LoadingDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The loading message is looked up through TextRegistry.
        progressDialog.setMessage(TextRegistry.getText("読み込み中\nしばらくお待ちください"));
        progressDialog.setCancelable(false);
        forceLogin = false;
        setOnDismissListener(new DialogDismissListener(this));
    }

    /** Force login */
    public boolean forceLogin;

    /**
     * Each client is given this dialog and its own web view; only slot 0 gets a fixed view id.
     */
    public final void createWebViews() {
        webViews = new WebViewHolder[2];
        for (int i = 0; i < 2; i++) {
            WebViewHolder webViewHolder = new WebViewHolder();
            webViewHolder.webView = new JPUIWebView(getOwnerActivity());
            webViewHolder.webViewClient = new com.ralnevan.android.jp.LoginWebViewClient(this, webViewHolder.webView);
            webViewHolder.webView.setWebViewClient(webViewHolder.webViewClient);
            webViews[i] = webViewHolder;
        }
        webViews[0].webView.setId(2140733441);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Search and menu key events are consumed here and never reach the dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        if (com.ralnevan.android.Platform.isMenuKeyEvent(event)) {
            return true;
        }
        /* handle BACK key only*/
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // On a back key-down, going back in the web history comes first. Only when the first
            // web view cannot go back does cancelable decide: a dialog that cannot be cancelled
            // swallows the key, and one that can passes it on. The matching key-up always reaches
            // super.
            if (isShowing()) {
                if (getWebView(0) != null && getWebView(0).canGoBack()) {
                    getWebView(0).goBack();// Go back page of web view
                    return true;
                }
            }
            if (!cancelable) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        // The default display's width and height decide the orientation once, at creation.
        this.portrait = display.getWidth() < display.getHeight();

        // Tablets get largeSizes and other devices smallSizes; only slot 0 is placed in the
        // layout.
        layoutWebView(webViews[0].webView, OrientationUtil.isTablet() ? BaseDialog.largeSizes : BaseDialog.smallSizes);
        // Applies the stored flag again now that layoutWebView has created the close button, so
        // its visibility matches.
        setCancelable(cancelable);
        this.setOnCancelListener(new LoginCancelListener());
    }

    /**
     * Prepare Login WebView
     */
    public final com.ralnevan.android.jp.LoginWebViewClient prepareLoginView(LoginRequest request) {
        // Returns null when there are no web views or the chosen slot is empty, and otherwise
        // returns the chosen slot's client.
        if (webViews == null) {
            return null;
        }
        // Every client, not just the target, is reset and has its timeout cancelled and set to
        // zero before the new request is set up.
        for (WebViewHolder w : webViews) {
            if (w != null && w.webViewClient != null) {
                w.webViewClient.resetState();
                w.webViewClient.cancelTimeout();
                w.webViewClient.timeoutMillis = 0;
                w.webViewClient.pendingTimeout = false;
                if (w.webViewClient.resultListener != null) {
                    // For a client with a result listener, a LoadingStopper is run on the current
                    // activity's UI thread.
                    ActivityHolder.getInstance().getCurrentActivity().runOnUiThread(new LoadingStopper(w.webViewClient));
                }
            }
        }

        // Visible requests use slot 0, which is in the layout; all other requests use slot 1.
        WebViewHolder target = request.visible ? webViews[0] : webViews[1];

        if (target != null) {
            if (request.useTimeout) {
                if (target.webViewClient != null) {
                    // 10000 ms, with LoginTimeoutListener as the callback that reports the timeout
                    // to login listeners.
                    target.webViewClient.timeoutMillis = 10000;
                    target.webViewClient.loadCallback = new LoginTimeoutListener(target);
                }
            } else if (target.webViewClient != null) {
                target.webViewClient.timeoutMillis = 0;
            }

            if (request.visible && !this.isShowing()) {
                this.show();
                this.setCancelable(cancelable);
            }

            this.forceLogin = request.forceLogin;
            if (target.webViewClient != null) {
                target.webViewClient.pendingTimeout = false;
            }
        }

        if (target == null) {
            Log.w("JPLoginDialog", "WebView for login is not initialized");
            return null;
        } else {
            return target.webViewClient;
        }
    }

    /**
     * Get WebView object
     */
    public final JPUIWebView getWebView(int index) {
        // index must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
        if (webViews != null && webViews[index] != null) {
            return webViews[index].webView;
        }
        return null;
    }
}
