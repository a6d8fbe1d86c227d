/*
 * Wraps the Adjust SDK in static calls that an activity makes during its lifecycle. onCreate
 * builds the SDK config with the fixed token and the production environment, and onResume and
 * onPause forward to the SDK session calls. setDeepLinkData parks a deep link URI, and a later
 * appWillOpenUrl call hands it to the SDK and consumes it. Events are tracked by token, with or
 * without revenue.
 */
package jp.obtarel.adjust;

import android.app.Activity;
import android.net.Uri;

import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.ralnevan.android.sphybrid.utils.Log;

public class Adjust {

    private final static String APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    private final static String ENVIRONMENT = AdjustConfig.ENVIRONMENT_PRODUCTION;
    private final static String DEEP_LINK_SCHEME_NAME = "ffrk";

    /**
     * Holds at most one pending deep link between setDeepLinkData and appWillOpenUrl; a newer
     * non-null URI replaces one that has not been sent yet.
     */
    private static Uri deepLinkData;

    private static final String TAG = "Adjust";

    public static void setDeepLinkData(Uri data) {
        if (data != null) {
            Log.d(TAG, "Adjust Set DeepLinkData:"+data.toString());
            deepLinkData = data;
        }
    }

    public static void onCreate(Activity context) {
        Log.d(TAG, "Adjust onCreate");
        AdjustConfig config = new AdjustConfig(context, APP_TOKEN, ENVIRONMENT);

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                // A null link is rejected here, before getScheme is called on it.
                if (deeplink == null) {
                    return false;
                }
                Log.d(TAG, "Adjust setOnDeeplinkResponseListener:" + deeplink.toString());
                // The scheme check result is not used; the SDK never launches the deeplink itself.
                deeplink.getScheme().startsWith(DEEP_LINK_SCHEME_NAME);
                return false;
            }
        });

        com.adjust.sdk.Adjust.onCreate(config);
    }

    public static void onResume(Activity context) {
        Log.d(TAG, "Adjust onResume");
        com.adjust.sdk.Adjust.onResume();
    }

    public static void onPause(Activity context) {
        Log.d(TAG, "Adjust onPause");
        com.adjust.sdk.Adjust.onPause();
    }

    public static void appWillOpenUrl(){
        if (deepLinkData != null) {
            Log.d(TAG, "Adjust Send appWillOpenUrl:" + deepLinkData.toString());
            com.adjust.sdk.Adjust.appWillOpenUrl(deepLinkData);
            // Clearing the field means each stored link is sent only once; a second call with
            // nothing new stored does nothing.
            deepLinkData = null;
        }
    }

    public static void trackPurchaseEvent(String eventToken, double revenue, String currency) {
        Log.d(TAG, "Adjust trackEvent of purchase");

        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(revenue, currency);
        com.adjust.sdk.Adjust.trackEvent(event);
    }

    public static void trackEvent(String eventToken) {
        Log.d(TAG, "Adjust trackEvent");

        AdjustEvent event = new AdjustEvent(eventToken);
        com.adjust.sdk.Adjust.trackEvent(event);
    }
}
