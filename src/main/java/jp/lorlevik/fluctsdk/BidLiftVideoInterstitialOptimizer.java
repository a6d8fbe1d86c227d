/*
 * Video interstitial optimizer: it only narrows the settings type to
 * LorlevikVideoInterstitialSettings, and all loading and playing come from the base class.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

/**
 * Bid-lift optimizer of video interstitial ads.
 */
public class BidLiftVideoInterstitialOptimizer extends BidLiftFullscreenVideoOptimizer {

    public BidLiftVideoInterstitialOptimizer(String groupId, String unitId, String pricePoint, Listener listener,
                                LorlevikVideoInterstitialSettings settings, Activity activity) {
        super(groupId, unitId, pricePoint, listener, settings, activity);
    }
}
