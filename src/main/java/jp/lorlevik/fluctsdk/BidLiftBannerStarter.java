/*
 * Fetches a banner from the ad server and then shows it through the inherited show. request first
 * obtains the advertising id with AdIdClient, then sends the ad request through AdRequestHandler
 * with a BannerRequestFactory. On success the creative goes into BidLiftCache under group and
 * unit, and show reads it back by group, unit and bidLiftId. Optimizers for the same group and
 * unit read the same cache, so they can show what this request fetched.
 */
package jp.lorlevik.fluctsdk;

import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.AdRequestHandler;
import jp.lorlevik.fluctsdk.internal.obfuscated.BannerRequestFactory;
import jp.lorlevik.fluctsdk.internal.obfuscated.BidLiftCache;
import jp.lorlevik.fluctsdk.internal.obfuscated.Creative;
import jp.lorlevik.fluctsdk.internal.obfuscated.DeviceInfo3;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;

/**
 * The first bid-lift banner line item: asks the ad server for the slot's best-priced banner,
 * caches it for the optimizers, and shows it itself when its price reaches this line item's price
 * point.
 */
public class BidLiftBannerStarter extends BidLiftBannerOptimizer {

    public interface Listener extends BidLiftBannerOptimizer.Listener {
    }

    public BidLiftBannerStarter(String groupId, String bidLiftId, String unitId, Listener listener) {
        super(groupId, bidLiftId, unitId, listener);
    }

    /**
     * This four-argument overload sits beside the inherited three-argument request, which never
     * contacts the server and only reads the cache.
     */
    public void request(final int width, final int height, final Context context, final LorlevikAdRequestTargeting targeting) {
        new AdIdClient().load(context.getApplicationContext(), targeting, new AdIdClient.Callback() {
            @Override
            public void onResult(AdIdClient.Result result) {
                new AdRequestHandler(groupId, unitId, width, height, new BannerRequestFactory(new DeviceInfo3()),
                        new AdRequestHandler.ResponseListener() {
                            @Override
                            public void onFailed(LorlevikErrorCode code) {
                                // A failed request puts nothing in the cache, so show is never
                                // reached.
                                listener.onFailedToLoad(code);
                            }

                            @Override
                            public void onSucceeded(Creative creative) {
                                // The creative is stored under group and unit only. Whether this
                                // line item can show it is decided by the read in show, which also
                                // takes bidLiftId. A successful request can therefore still end in
                                // NO_ADS.
                                BidLiftCache.getInstance().put(groupId, unitId, creative);
                                show(width, height, context, targeting);
                            }
                        }).requestAd(context.getApplicationContext(), result);
            }
        });
    }
}
