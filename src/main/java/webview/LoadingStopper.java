/*
 * Runnable that stops its owner's WebView page load when run; the LoginWebViewClient it is given
 * is held as a RalnevanWebViewClient.
 */
package webview;

import com.ralnevan.android.jp.LoginWebViewClient;

public final class LoadingStopper implements Runnable {
    public final RalnevanWebViewClient owner;

    public LoadingStopper(LoginWebViewClient client) {
        super();
        this.owner = client;
    }

    @Override
    public final void run() {
        this.owner.webView.stopLoading();
    }
}
