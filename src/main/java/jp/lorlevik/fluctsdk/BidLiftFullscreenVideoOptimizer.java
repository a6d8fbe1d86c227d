/*
 * Base of the bid-lift video optimizers, which make no ad request and only play what a starter has
 * cached. All work goes to a BidLiftFullscreenVideoPlayer built in the constructor. The player's
 * loader callbacks are translated into this class's Listener by dropping the group id and, on the
 * non-failure events, the unit id too. Callers run load, then isAdLoaded, then show. A show before
 * any load that found a cache entry reports NOT_READY through onFailedToPlay.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.FullscreenVideoLoader;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * A lower bid-lift line item of a slot: makes no request of its own, and plays the creatives its
 * starter cached when their price reaches this line item's price point.
 */
public abstract class BidLiftFullscreenVideoOptimizer {

    public interface Listener {
        void onLoaded();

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
     * The activity is used here only to get the application context, from which the shared event
     * data provider and recorder are taken. The activity to play in comes through load and show.
     */
    protected BidLiftFullscreenVideoOptimizer(String groupId, String unitId, String pricePoint, final Listener listener,
                                              FullscreenVideoSettings settings, Activity activity) {
        Context context = activity.getApplicationContext();
        this.player = new BidLiftFullscreenVideoPlayer(groupId, unitId, pricePoint, settings,
                LogEventDataProvider.getInstance(context), LogEventRecorder.getInstance(context),
                new FullscreenVideoLoader.FullscreenVideoListener() {
                    @Override
                    public void onStarted(String g, String u) {
                        listener.onStarted();
                    }

                    @Override
                    public void onLoaded(String g, String u) {
                        listener.onLoaded();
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
                        // The failure callbacks keep the unit id, so one listener serving several
                        // units can tell which one failed.
                        listener.onFailedToPlay(u, errorCode);
                    }

                    @Override
                    public void onFailedToLoad(String g, String u, LorlevikErrorCode errorCode) {
                        listener.onFailedToLoad(u, errorCode);
                    }
                });
    }

    public void load(Activity activity, LorlevikAdRequestTargeting targeting) {
        // Makes no network request. If the cache holds nothing at or above the price point, the
        // caller gets onFailedToLoad with NO_ADS. Otherwise the creatives load and onLoaded
        // follows.
        player.loadFromCache(activity, targeting);
    }

    public boolean isAdLoaded() {
        return player.isAdLoaded();
    }

    public void show(Context context) {
        player.show(context);
    }
}
