/*
 * Defines the contract between the SDK and a network adapter. The constructor hands over the
 * creative data, the mode flags, targeting, settings and the listener; load and show are called on
 * the adapter, and it reports every outcome through the listener. Each callback names the adapter
 * itself, so one listener can serve many adapters. loadStatus and adnetworkStatus expose the
 * adapter's state.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

/**
 * Base of the network adapters (jp.lorlevik.mediation.LorlevikRewardedVideo*): the SDK builds one
 * by reflection per creative, calls load and show, and hears back through the Listener.
 */
public abstract class LorlevikRewardedVideoCustomEvent {

    public interface Listener {
        void onLoaded(LorlevikRewardedVideoCustomEvent event);

        /**
         * Failures carry an error code, a text and extra creative information for the log event,
         * reported separately for loading and for playing.
         */
        void onFailedToLoad(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode, String description,
                            FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);

        void onFailedToPlay(LorlevikRewardedVideoCustomEvent event, LorlevikErrorCode errorCode, String description,
                            FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);

        void onOpened(LorlevikRewardedVideoCustomEvent event);

        void onStarted(LorlevikRewardedVideoCustomEvent event);

        void onClosed(LorlevikRewardedVideoCustomEvent event);

        void onClicked(LorlevikRewardedVideoCustomEvent event);

        void onShouledReward(LorlevikRewardedVideoCustomEvent event);
    }

    /**
     * Set at construction; load also receives a data map as its own argument.
     */
    protected final Map<String, String> customEventData;
    protected final Boolean testMode;
    protected final Boolean debugMode;
    protected final Listener listener;
    protected final LorlevikAdRequestTargeting targeting;
    protected final FullscreenVideoSettings settings;
    /**
     * Starts as NOT_LOADED for each new adapter; it is not final, so the adapter can update it as
     * loading proceeds.
     */
    protected AdnetworkStatus adnetworkStatus = AdnetworkStatus.NOT_LOADED;

    protected LorlevikRewardedVideoCustomEvent(Map<String, String> customEventData, Boolean testMode, Boolean debugMode,
                                               Listener listener, LorlevikAdRequestTargeting targeting,
                                               FullscreenVideoSettings settings) {
        this.customEventData = customEventData;
        this.testMode = testMode;
        this.debugMode = debugMode;
        this.listener = listener;
        this.targeting = targeting;
        this.settings = settings;
    }

    public abstract void load(Map<String, String> customEventData, Activity activity);

    public abstract void show(Activity activity);

    public abstract AdnetworkStatus loadStatus();

    public abstract void destroy();

    public abstract String getName();

    public abstract String getSdkVersion();
}
