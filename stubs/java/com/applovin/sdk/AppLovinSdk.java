// Stand-in for the AppLovin SDK's AppLovinSdk: the process-wide SDK instance, its settings and its
// initialization with an SDK key. The ads the AppLovin servers would have for each zone are set by a
// run or test with standInAddAd; a zone with none gets no fill.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AppLovinSdk {
    public static final String VERSION = "13.0.1";

    private static AppLovinSdk instance;
    private static final Set<String> zonesWithAd = new HashSet<>();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String sdkKey;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static void standInAddAd(String zoneId) {
        zonesWithAd.add(zoneId);
    }

    /** Takes the zone's ad if there is one. */
    public static boolean standInTakeAd(String zoneId) {
        return zonesWithAd.remove(zoneId);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** The SDK calls back once initialization ends, whether or not the key is valid. */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        sdkKey = configuration.getSdkKey();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration() {
                });
            }
        });
    }

    public boolean isInitialized() {
        return sdkKey != null && !sdkKey.isEmpty();
    }
}
