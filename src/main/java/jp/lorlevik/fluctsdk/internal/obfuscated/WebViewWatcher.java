package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.webkit.WebView;

/**
 * the monitoring tool for preventing unauthorized changes of the ad WebView
 */
public interface WebViewWatcher {
    /**
     * Injects scripts for preventing unauthorized changes of the ad WebView
     *
     * @param html the ad's HTML
     * @return  the ad's HTML with the injected script
     */
    String injectScripts(String html);

    /**
     * Attaches to the ad WebView for starting a monitoring for unauthorized changes
     *
     * @param webView the ad WebView
     */
    void attach(WebView webView);

    /**
     * Resets the monitoring for unauthorized changes after ad WebView has been normally loaded
     */
    void reset();

    /**
     * Releases the monitoring for unauthorized changes when the ad is destroyed
     */
    void release();

    /**
     * Adds a listener to be notified when an unauthorized change in the ad WebView has been detected
     *
     * @param listener listener receiving events from the ad WebView monitoring
     */
    void addListener(Listener listener);

    /**
     * the listener interface for callback from WebView monitoring
     */
    interface Listener {
        /**
         * Notifies when an unauthorized change in the ad WebView has been detected
         */
        void onIllegalChange();
    }
}
