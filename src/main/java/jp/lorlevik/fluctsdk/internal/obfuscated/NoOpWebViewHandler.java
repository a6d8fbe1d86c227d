package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.webkit.WebView;

/**
 * The WebViewWatcher used when banner Open Measurement is off: injects nothing, watches nothing.
 */
public class NoOpWebViewHandler implements WebViewWatcher {
    @Override
    public String injectScripts(String html) {
        return html;
    }

    @Override
    public void attach(WebView webView) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    @Override
    public void addListener(Listener listener) {
    }
}
