/*
 * Load callback that LoginDialog attaches when a login request asks for a timeout; onComplete
 * treats its call as the timeout. It logs, builds an error with code 500, sets the login
 * controller's sequence back to NOT_IN_SEQUENCE and passes the error to onLoginError on each
 * registered login listener. If the controller is not initialized, the SDKException is logged and
 * no listener is told.
 */
package app.dialog;

import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.lang.SDKException;

import java.util.HashSet;
import java.util.Iterator;

import webview.LoadCallback;

public final class LoginTimeoutListener implements LoadCallback {

    public final WebViewHolder host;

    public LoginTimeoutListener(WebViewHolder host) {
        this.host = host;
    }

    @Override
    public final void onComplete() {
        WebView webView = this.host.webView;
        if (webView != null) {
            webView.getUrl();
        }

        Log.e("JPLoginDialog", "WebView is timeout!");
        com.ralnevan.android.Error error = new com.ralnevan.android.Error();
        error.setCode(500);
        error.setDescription("Error.  Request timeout.");
        // When the holder has no client, nothing is reported, although the timeout log line above
        // has already been written.
        if (this.host.webViewClient != null) {
            try {
                ((com.ralnevan.android.jp.JPLoginController) com.ralnevan.android.LoginController.getInstance()).loginSequence = LoginController.LoginSequence.NOT_IN_SEQUENCE;
                Iterator it = ((HashSet) com.ralnevan.android.Platform.getInstance().getLoginListeners()).iterator();
                while (it.hasNext()) {
                    ((Ralnevan.PlatformListener) it.next()).onLoginError(error);
                }
            } catch (SDKException e) {
                Log.e("JPLoginDialog", "LoginController is not initialized.", e);
            }
        }
    }
}
