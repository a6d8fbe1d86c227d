/* Stand-in for the Adjust SDK 4.x (com.adjust.sdk.OnDeeplinkResponseListener). */
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
