/*
 * Base of the bid-lift video starters, the only line item of a slot that contacts the ad server.
 * load first fetches the advertising id, then runs a RewardedVideoAdLoader built from the
 * subclass's request factory and parsers. On success the creatives and advertising info go into
 * the shared BidLiftCache2, and this line item then runs loadFromCache, the same path an optimizer
 * uses. Load and play events come back through a BidLiftFullscreenVideoPlayer whose callbacks are
 * mapped onto this class's Listener. Callers use load, then isAdLoaded, then show.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.AbstractAdRequestFactory;
import jp.lorlevik.fluctsdk.internal.obfuscated.AdCreative;
import jp.lorlevik.fluctsdk.internal.obfuscated.BidLiftCache2;
import jp.lorlevik.fluctsdk.internal.obfuscated.CreativeExtraParser;
import jp.lorlevik.fluctsdk.internal.obfuscated.FullscreenVideoLoader;
import jp.lorlevik.fluctsdk.internal.obfuscated.RewardedVideoAdLoader;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * The first bid-lift line item of a slot: asks the ad server for the slot's creatives, caches
 * them for the optimizers of the lower line items, and plays them itself when their price reaches
 * its own price point.
 */
public abstract class BidLiftFullscreenVideoStarter {

    public interface Listener {
        void onLoad();

        void onClosed();

        void onClicked();

        void onStarted();

        void onOpened();

        void onShouldReward();

        void onFailedToLoad(String unitId, LorlevikErrorCode errorCode);

        void onFailedToPlay(String unitId, LorlevikErrorCode errorCode);
    }

    private final BidLiftFullscreenVideoPlayer player;
    /**
     * Fixed at construction and used three times: for the advertising id lookup, for the ad
     * request and for loading from the cache. Unlike the optimizer, load takes no targeting of its
     * own.
     */
    private final LorlevikAdRequestTargeting targeting;
    private final Listener listener;

    /**
     * The data provider and recorder are passed in here, while the optimizer looks them up from
     * the activity's application context. Both are passed on to the player and to each ad request.
     */
    protected BidLiftFullscreenVideoStarter(String groupId, String unitId, String pricePoint, final Listener listener,
                                            FullscreenVideoSettings settings, LorlevikAdRequestTargeting targeting,
                                            LogEventDataProvider dataProvider, LogEventRecorder recorder) {
        this.targeting = targeting;
        this.listener = listener;
        this.player = new BidLiftFullscreenVideoPlayer(groupId, unitId, pricePoint, settings, dataProvider, recorder,
                new FullscreenVideoLoader.FullscreenVideoListener() {
                    @Override
                    public void onStarted(String g, String u) {
                        listener.onStarted();
                    }

                    @Override
                    public void onLoaded(String g, String u) {
                        // The loader's onLoaded is reported as onLoad, the name this Listener
                        // uses.
                        listener.onLoad();
                    }

                    @Override
                    public void onOpened(String g, String u) {
                        listener.onOpened();
                    }

                    @Override
                    public void onClicked(String g, String u) {
                        listener.onClicked();
                    }

                    @Override
                    public void onClosed(String g, String u) {
                        listener.onClosed();
                    }

                    @Override
                    public void onShouldReward(String g, String u) {
                        listener.onShouldReward();
                    }

                    @Override
                    public void onFailedToPlay(String g, String u, LorlevikErrorCode errorCode) {
                        listener.onFailedToPlay(u, errorCode);
                    }

                    @Override
                    public void onFailedToLoad(String g, String u, LorlevikErrorCode errorCode) {
                        listener.onFailedToLoad(u, errorCode);
                    }
                });
    }

    /**
     * Called once per load, after the advertising id is known. The returned factory decides which
     * endpoint and request format are used.
     */
    protected abstract AbstractAdRequestFactory createRequestFactory();

    /**
     * Called once per load; the returned parsers are handed to the RewardedVideoAdLoader together
     * with the request factory.
     */
    protected abstract List<CreativeExtraParser> createParsers();

    public void load(final Activity activity) {
        // The application context is used for the id lookup and the request. The activity itself
        // is kept for playback through loadFromCache.
        final Context context = activity.getApplicationContext();
        new AdIdClient().load(context, targeting, new AdIdClient.Callback() {
            @Override
            public void onResult(AdIdClient.Result result) {
                RewardedVideoAdLoader adLoader = new RewardedVideoAdLoader(player.groupId, player.unitId, player.settings,
                        player.dataProvider, player.recorder, createRequestFactory(), createParsers());
                adLoader.setListener(new RewardedVideoAdLoader.RewardedVideoListener() {
                    @Override
                    public void onSucceeded(String g, String u, List<AdCreative> creatives, AdvertisingInfo adInfo) {
                        BidLiftCache2 cache = player.cache();
                        // The advertising info is set on the cache and also stored inside the
                        // entry. The entry's copy is what loadFromCache later passes to the
                        // FullscreenVideoLoader.
                        cache.setAdvertisingInfo(adInfo);
                        // Stored under the group and unit reported by the loader, with no price
                        // point. Price filtering happens when an entry is read back by price
                        // point.
                        cache.put(g, u, new BidLiftCache2.BidLiftEntry(adInfo, creatives));
                        // Even after a successful request, this can report NO_ADS if the cached
                        // creatives do not reach this line item's price point.
                        player.loadFromCache(activity, targeting);
                    }

                    @Override
                    public void onFailed(String g, String u, LorlevikErrorCode errorCode, AdvertisingInfo adInfo) {
                        // A failed request puts nothing in the cache. The advertising info the
                        // loader reports on this path is not used.
                        listener.onFailedToLoad(u, errorCode);
                    }
                });
                adLoader.load(targeting, context, result);
            }
        });
    }

    public boolean isAdLoaded() {
        return player.isAdLoaded();
    }

    public void show(Context context) {
        player.show(context);
    }
}
