/*
 * Holds one line item's identity and settings, and at most one FullscreenVideoLoader at a time.
 * loadFromCache takes an entry from the shared BidLiftCache2 and creates a fresh loader for it;
 * isAdLoaded and show then act on that loader. The listener given at construction receives every
 * load and play callback. The fields other than the loader are package-visible so the starter can
 * build its own ad request with the same group, unit, settings and logging objects.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.BidLiftCache2;
import jp.lorlevik.fluctsdk.internal.obfuscated.FullscreenVideoLoader;
import jp.lorlevik.fluctsdk.internal.obfuscated.RewardedVideoWrapperFactory;
import jp.lorlevik.fluctsdk.internal.obfuscated.TrackerProvider;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;

/**
 * The part the bid-lift starters and optimizers share: takes a slot's cached creatives when their
 * price reaches the line item's price point ("x_1.5"), loads them in turn and plays the loaded one.
 */
class BidLiftFullscreenVideoPlayer {
    final String groupId;
    final String unitId;
    final String pricePoint;
    final FullscreenVideoSettings settings;
    final LogEventDataProvider dataProvider;
    final LogEventRecorder recorder;
    private final FullscreenVideoLoader.FullscreenVideoListener listener;
    /**
     * Null until a loadFromCache finds an entry. Each later successful load replaces it, and a
     * load that finds no entry leaves the earlier loader in place.
     */
    private FullscreenVideoLoader loader;

    BidLiftFullscreenVideoPlayer(String groupId, String unitId, String pricePoint, FullscreenVideoSettings settings,
                                 LogEventDataProvider dataProvider, LogEventRecorder recorder,
                                 FullscreenVideoLoader.FullscreenVideoListener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.pricePoint = pricePoint;
        this.settings = settings;
        this.dataProvider = dataProvider;
        this.recorder = recorder;
        this.listener = listener;
    }

    BidLiftCache2 cache() {
        // Both the starter's put and this class's getAndRemove get their cache through this
        // method, built from the same recorder, data provider and settings.
        return BidLiftCache2.getInstance(recorder, dataProvider, settings);
    }

    /**
     * A slot with no cached creatives, or creatives below the price point, reports NO_ADS.
     */
    void loadFromCache(Activity activity, LorlevikAdRequestTargeting targeting) {
        BidLiftCache2.BidLiftEntry entry = cache().getAndRemove(groupId, unitId, pricePoint);
        if (entry == null) {
            listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.NO_ADS);
            return;
        }
        loader = new FullscreenVideoLoader(groupId, unitId, settings, targeting, dataProvider, recorder,
                entry.getAdInfo(), listener, new RewardedVideoWrapperFactory(), new TrackerProvider() {
                    @Override
                    public AdEventTracker getTracker() {
                        return new AdEventTracker();
                    }
                });
        // The activity is set before load is called; show may later replace it with the activity
        // it is given.
        loader.setActivity(activity);
        loader.load(entry.getCreatives());
    }

    boolean isAdLoaded() {
        // False before any successful loadFromCache, and also while the loader's adapter is still
        // loading.
        return loader != null && loader.isAdapterReady();
    }

    void show(Context context) {
        if (loader == null) {
            listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.NOT_READY);
            return;
        }
        // A non-Activity context, such as the application context, keeps the activity given at
        // load time.
        if (context instanceof Activity) {
            loader.setActivity((Activity) context);
        }
        loader.play();
    }
}
