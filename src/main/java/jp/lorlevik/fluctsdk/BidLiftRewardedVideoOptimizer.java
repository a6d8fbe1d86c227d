/*
 * Rewarded-video optimizer: it only narrows the settings type to LorlevikRewardedVideoSettings,
 * and all loading and playing come from the base class.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

/**
 * Bid-lift optimizer of rewarded ads.
 */
public class BidLiftRewardedVideoOptimizer extends BidLiftFullscreenVideoOptimizer {

    public BidLiftRewardedVideoOptimizer(String groupId, String unitId, String pricePoint, Listener listener,
                                LorlevikRewardedVideoSettings settings, Activity activity) {
        super(groupId, unitId, pricePoint, listener, settings, activity);
    }
}
