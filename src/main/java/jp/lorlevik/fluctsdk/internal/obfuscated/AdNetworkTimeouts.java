/*
 * Holds a fixed table of timeout values keyed by ad-network adapter class name. The static block
 * builds it once, when the class loads, from AdNetwork's rewarded-video and video-interstitial
 * class names, then freezes it. Every instance reads the same table. getTimeout returns null for
 * names that are not in the table.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdNetwork;

public class AdNetworkTimeouts {

    private static final Map<String, Integer> timeouts;

    public Integer getTimeout(String className) {
        // A caller that unboxes this into an int gets a NullPointerException for an unknown class
        // name, so check hasTimeout first.
        return hasTimeout(className) ? timeouts.get(className) : null;
    }

    public boolean hasTimeout(String className) {
        return timeouts.containsKey(className);
    }

    static {
        // If two AdNetwork getters return the same class name, the later put overwrites the
        // earlier value.
        Map<String, Integer> map = new HashMap<>();

        // Pangle
        map.put(AdNetwork.PANGLE.getRewardedVideoClassName(), 15000);
        // FIVE
        map.put(AdNetwork.FIVE.getRewardedVideoClassName(), 15000);
        // nend
        map.put(AdNetwork.NEND.getRewardedVideoClassName(), 15000);
        // App Lovin
        map.put(AdNetwork.APP_LOVIN.getRewardedVideoClassName(), 15000);
        // TapJoy
        map.put(AdNetwork.TAPJOY.getRewardedVideoClassName(), 15000);
        // Only TapJoy, maio, UnityAds, AdColony and lorlevik also register an interstitial class.
        // For the other networks, hasTimeout is false for their interstitial class name.
        map.put(AdNetwork.TAPJOY.getVideoInterstitialClassName(), 15000);
        // maio
        map.put(AdNetwork.MAIO.getRewardedVideoClassName(), 3000);
        map.put(AdNetwork.MAIO.getVideoInterstitialClassName(), 3000);
        // UnityAds
        map.put(AdNetwork.UNITY_ADS.getRewardedVideoClassName(), 5000);
        map.put(AdNetwork.UNITY_ADS.getVideoInterstitialClassName(), 5000);
        // AdColony
        map.put(AdNetwork.AD_COLONY.getRewardedVideoClassName(), 3000);
        map.put(AdNetwork.AD_COLONY.getVideoInterstitialClassName(), 3000);
        // AMoAd
        map.put(AdNetwork.AMOAD.getRewardedVideoClassName(), 15000);
        // lorlevik
        map.put(AdNetwork.LORLEVIK.getRewardedVideoClassName(), 15000);
        map.put(AdNetwork.LORLEVIK.getVideoInterstitialClassName(), 15000);

        // The wrapper makes any later put throw UnsupportedOperationException.
        timeouts = Collections.unmodifiableMap(map);
    }
}
