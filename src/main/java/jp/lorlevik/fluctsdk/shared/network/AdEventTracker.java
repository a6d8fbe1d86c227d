/*
 * Sends tracking beacons as plain GET requests on one background thread. sendTrackingEvents
 * expands each URL's macros and hands it to sendTrackingEvent, which queues the request. The
 * single-thread executor sends queued beacons one at a time, in the order they were queued.
 */
package jp.lorlevik.fluctsdk.shared.network;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.internal.obfuscated.DeviceInfo2;
import jp.lorlevik.fluctsdk.internal.obfuscated.MacroExpander;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;

/**
 * Fires tracking beacons (GET, answer ignored) off the main thread.
 */
public class AdEventTracker {
    private static final String TAG = "AdEventTracker";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void sendTrackingEvent(final String url) {
        // A null or empty URL, including one that macro expansion left empty, is dropped without a
        // request.
        if (url == null || url.isEmpty()) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("User-Agent", DeviceInfo2.getUserAgent());
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getResponseCode is what sends the request; only the status is logged and the
                    // body is never read.
                    LorlevikInternalLog.d(TAG, "beacon %s: %d", url, connection.getResponseCode());
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a timeout, is logged and the beacon
                    // is not retried.
                    LorlevikInternalLog.w(TAG, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Expands the macros of each URL, then fires it.
     */
    public void sendTrackingEvents(List<String> urls, MacroKeyValue macros) {
        for (String url : urls) {
            sendTrackingEvent(MacroExpander.expand(url, macros));
        }
    }
}
