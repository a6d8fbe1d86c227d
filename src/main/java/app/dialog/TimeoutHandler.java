/*
 * Runs when the web dialog's page load times out. It logs the timeout and builds an error with
 * code 500 and a timeout description. When the dialog has a web view client, it copies the
 * WebDialogController's session listeners while holding the controller's monitor, then walks the
 * copy outside the lock.
 */
package app.dialog;

import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.lang.SDKException;

import app.activity.WebDialogListener;

import java.util.ArrayList;
import java.util.Iterator;

import webview.LoadCallback;

public final class TimeoutHandler implements LoadCallback {
    public final WebDialog webDialog;

    public TimeoutHandler(WebDialog webDialog) {
        this.webDialog = webDialog;
    }

    @Override // webview.LoadCallback
    public final void onComplete() {
        WebView webView = this.webDialog.webView;
        if (webView != null) {
            webView.getUrl();
        }
        Log.e("JPWebDialog", "WebView is timeout!");
        com.ralnevan.android.Error error = new com.ralnevan.android.Error();
        error.setCode(500);
        error.setDescription("Error.  Request timeout.");
        if (this.webDialog.webViewClient != null) {
            try {
                WebDialogController webDialogController = WebDialogController.getInstance();
                error.getDescription();
                // A null session list leaves nothing to walk.
                if (webDialogController.sessions != null) {
                    ArrayList arrayList = null;
                    synchronized (webDialogController) {
                        arrayList = new ArrayList(webDialogController.sessions);
                    }
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ((WebDialogListener) it.next()).getClass();
                    }
                }
            } catch (SDKException e) {
                // An SDKException from the controller lookup or the loop is logged, and the
                // timeout handling ends without rethrowing it.
                Log.e("JPWebDialog", "could not invoke WebDialogController.handleOnError()", e);
            }
        }
    }
}
