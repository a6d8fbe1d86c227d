/*
 * Shows a bid-lift banner from a creative already held in the shared BidLiftCache, without asking
 * the ad server. show looks up the creative by group, unit and bidLiftId, wraps its JSON in an
 * MRAID template and loads it in a new LorlevikAdView. That view's callbacks are relayed to this
 * object's listener. The starter subclass fills the cache first and then calls this same show.
 */
package jp.lorlevik.fluctsdk;

import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.BidLiftCache;
import jp.lorlevik.fluctsdk.internal.obfuscated.Creative;
import jp.lorlevik.fluctsdk.internal.obfuscated.MraidHtmlTemplate;

/**
 * A bid-lift banner line item: shows the banner its starter cached for the slot when the banner's
 * price reaches this line item's price point (bidLiftId, e.g. "x_100").
 */
public class BidLiftBannerOptimizer {

    public interface Listener {
        void onLoaded(LorlevikAdView adView);

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onLeftApplication();
    }

    final String groupId;
    final String bidLiftId;
    final String unitId;
    final Listener listener;

    public BidLiftBannerOptimizer(String groupId, String bidLiftId, String unitId, Listener listener) {
        this.groupId = groupId;
        this.bidLiftId = bidLiftId;
        this.unitId = unitId;
        this.listener = listener;
    }

    public void request(int width, int height, Context context) {
        // No targeting is passed here, so LorlevikAdView builds no custom key-value page
        // parameters for this banner.
        show(width, height, context, null);
    }

    void show(int width, int height, Context context, LorlevikAdRequestTargeting targeting) {
        Creative creative = BidLiftCache.getInstance().getAndRemove(groupId, unitId, bidLiftId);
        // Null means nothing in the cache matched group, unit and price point. The caller gets
        // NO_ADS and no view is created.
        if (creative == null) {
            listener.onFailedToLoad(LorlevikErrorCode.NO_ADS);
            return;
        }
        // A one-element array lets the anonymous listener refer to the view while that view is
        // still being constructed. A plain local variable cannot be used inside its own
        // initializer.
        final LorlevikAdView[] view = new LorlevikAdView[1];
        view[0] = new LorlevikAdView(context, groupId, unitId, width, height, targeting, new LorlevikAdView.Listener() {
            @Override
            public void onLoaded() {
                listener.onLoaded(view[0]);
            }

            @Override
            public void onFailedToLoad(LorlevikErrorCode errorCode) {
                listener.onFailedToLoad(errorCode);
            }

            // Unloading is not forwarded, because this class's Listener has no such callback.
            @Override
            public void onUnloaded() {
            }

            @Override
            public void onLeftApplication() {
                listener.onLeftApplication();
            }
        }, new MraidHtmlTemplate(creative.getJson()));
        // The listener gets the view in onLoaded only after loadAd finishes. A failure arrives
        // through onFailedToLoad instead.
        view[0].loadAd();
    }
}
