package com.ralnevan.android.extension;

import com.ralnevan.android.ad.identifier.AdIdBridge;
import com.ralnevan.android.utils.AppLogger;

public class AdIdInjector {

    /**
     * Static-only helper; never instantiated.
     */
    private AdIdInjector() {

    }

    /**
     * inject an ad id, obtained by the game in any way, to Ralnevan SDK.
     * 
     * @param advertisingId the advertising id
     */
    public static void injectAdvertisingId(String advertisingId) {

        // The full advertising id appears in the debug log.
        AppLogger.debug("AdIdInjector", "inject AdvertisingId :" + advertisingId);
        AdIdBridge.setAdvertisingId(advertisingId);
    }
}
