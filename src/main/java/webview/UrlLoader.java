/*
 * Runnable that loads a stored URL into its owner's WebView; loadUrl posts it so that the load
 * happens on the UI thread.
 */
package webview;

public final class UrlLoader implements Runnable {
    public final RalnevanWebViewClient owner;
    public final String url;

    public UrlLoader(RalnevanWebViewClient client, String url) {
        super();
        this.owner = client;
        this.url = url;
    }

    @Override
    public final void run() {
        this.owner.webView.loadUrl(this.url);
    }
}
