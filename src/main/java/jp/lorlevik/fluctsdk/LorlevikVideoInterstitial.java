/*
 * Gives the app one interstitial video object per group and unit id, each wrapping a
 * FullscreenVideoController for loading, readiness and playback. getInstance registers the
 * settings, then finds or creates the slot's instance in a shared map. setListener adapts the
 * app's listener to the controller's listener, and the remaining public methods only forward to
 * the controller.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.internal.obfuscated.CreativeExtraParser;
import jp.lorlevik.fluctsdk.internal.obfuscated.CreativeParserBase;
import jp.lorlevik.fluctsdk.internal.obfuscated.DeviceInfo3;
import jp.lorlevik.fluctsdk.internal.obfuscated.FullscreenVideoAd;
import jp.lorlevik.fluctsdk.internal.obfuscated.FullscreenVideoController;
import jp.lorlevik.fluctsdk.internal.obfuscated.StandardAdRequestFactory;
import jp.lorlevik.fluctsdk.shared.BrowserDetector;

/**
 * A video interstitial ad slot (group id, unit id); one instance per slot. loadAd asks the ad server
 * and loads the network adapters it names in turn; show plays the loaded one.
 */
public class LorlevikVideoInterstitial {

    /**
     * Mirrors the controller's callbacks except the reward one, passing only the group and unit
     * ids and, on failure, an error code.
     */
    public interface Listener {
        void onLoaded(String groupId, String unitId);

        void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onStarted(String groupId, String unitId);

        void onOpened(String groupId, String unitId);

        void onClosed(String groupId, String unitId);
    }

    /**
     * Keyed by FullscreenVideoController.buildKey(groupId, unitId) and read or written only in the
     * synchronized getInstance methods, which share the class lock; it is separate from the
     * rewarded map.
     */
    private static final Map<String, LorlevikVideoInterstitial> instances = new HashMap<>();

    private final FullscreenVideoController controller;

    private LorlevikVideoInterstitial(String groupId, String unitId, Activity activity, LorlevikVideoInterstitialSettings settings) {
        // Uses the standard ad request factory and a single interstitial creative parser.
        controller = new FullscreenVideoController(groupId, unitId, activity, settings, null,
                new StandardAdRequestFactory(new DeviceInfo3()),
                Arrays.<CreativeExtraParser>asList(new CreativeParserBase.InterstitialParser()),
                new BrowserDetector(activity), FullscreenVideoController.mainThreadDispatcher);
    }

    /**
     * The instance of a slot; a later call gives the same instance with the new activity. All
     * slots must use equal settings.
     */
    public static synchronized LorlevikVideoInterstitial getInstance(String groupId, String unitId, Activity activity,
                                                                 LorlevikVideoInterstitialSettings settings) {
        // Runs on every call, before the lookup, even when the slot already has an instance.
        FullscreenVideoAd.register(settings);
        String key = FullscreenVideoController.buildKey(groupId, unitId);
        LorlevikVideoInterstitial instance = instances.get(key);
        if (instance == null) {
            instance = new LorlevikVideoInterstitial(groupId, unitId, activity, settings);
            instances.put(key, instance);
        } else {
            // An existing instance keeps the settings it was created with; only the activity is
            // replaced.
            instance.controller.setActivity(activity);
        }
        return instance;
    }

    public static synchronized LorlevikVideoInterstitial getInstance(String groupId, String unitId, Activity activity) {
        // Builds default settings on each call; for an existing slot they still pass through
        // register but do not replace the instance's settings.
        return getInstance(groupId, unitId, activity, new LorlevikVideoInterstitialSettings.Builder().build());
    }

    /**
     * An interstitial has no reward: the controller's reward event is dropped.
     */
    public void setListener(final Listener listener) {
        // Null clears the controller's listener; otherwise each call creates a new adapter that
        // replaces the earlier one and forwards six callbacks with their ids and error codes.
        controller.setListener(listener == null ? null : new FullscreenVideoController.FullscreenVideoListener() {
            @Override
            public void onClosed(String groupId, String unitId) {
                listener.onClosed(groupId, unitId);
            }

            @Override
            public void onOpened(String groupId, String unitId) {
                listener.onOpened(groupId, unitId);
            }

            @Override
            public void onStarted(String groupId, String unitId) {
                listener.onStarted(groupId, unitId);
            }

            @Override
            public void onShouldReward(String groupId, String unitId) {
            }

            @Override
            public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
                listener.onFailedToLoad(groupId, unitId, errorCode);
            }

            @Override
            public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
                listener.onFailedToPlay(groupId, unitId, errorCode);
            }

            @Override
            public void onLoaded(String groupId, String unitId) {
                listener.onLoaded(groupId, unitId);
            }
        });
    }

    public void loadAd(LorlevikAdRequestTargeting targeting) {
        controller.load(targeting);
    }

    public void loadAd() {
        loadAd(null);
    }

    public boolean isAdLoaded() {
        return controller.isPlayable();
    }

    public void show() {
        controller.play();
    }
}
