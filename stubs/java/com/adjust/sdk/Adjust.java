/*
 * Stand-in for the Adjust SDK 4.x (com.adjust.sdk.Adjust). The SDK queues session, event and deep
 * link packages for its server while the app is in the foreground; this one keeps the queue in
 * memory (nothing is sent) and drops events tracked before onCreate, as the SDK does.
 */
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    /** The packages the SDK would send: "session", "event:<token>[:<revenue> <currency>]", "deeplink:<uri>". */
    public static final List<String> packageQueue = new ArrayList<String>();
    private static AdjustConfig config;
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        if (config != null && !resumed) {
            resumed = true;
            packageQueue.add("session");
        }
    }

    public static void onPause() {
        resumed = false;
    }

    public static void appWillOpenUrl(Uri url) {
        if (config != null) {
            packageQueue.add("deeplink:" + url);
        }
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null || event.eventToken == null || event.eventToken.isEmpty()) {
            return;
        }
        packageQueue.add("event:" + event.eventToken + (event.revenue == null ? "" : ":" + event.revenue + " " + event.currency));
    }
}
