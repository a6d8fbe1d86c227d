// Stand-in for the Five SDK's FiveAd: the SDK's one-time initialization with an app config.
package com.elvovia.ad;

import android.app.Activity;

public class FiveAd {
    static FiveAdConfig config;

    public static String getSdkSemanticVersion() {
        return "2.8.20240827";
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static void initialize(Activity activity, FiveAdConfig fiveAdConfig) {
        config = fiveAdConfig;
    }
}
