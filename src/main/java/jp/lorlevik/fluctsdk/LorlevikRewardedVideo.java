/*
 * Gives the app one rewarded video object per group and unit id, each wrapping a
 * FullscreenVideoController that does loading, readiness and playback. getInstance registers the
 * settings, then finds or creates the slot's instance in a shared map. The other public methods
 * only forward to the controller, so the controller's rules on call order apply unchanged.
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
import jp.lorlevik.fluctsdk.internal.obfuscated.PixelAwareParser;
import jp.lorlevik.fluctsdk.internal.obfuscated.RewardedVideoEndpoint;
import jp.lorlevik.fluctsdk.shared.BrowserDetector;

/**
 * A rewarded video ad slot (group id, unit id); one instance per slot. loadAd asks the ad server
 * and loads the network adapters it names in turn; show plays the loaded one.
 */
public class LorlevikRewardedVideo {

    /**
     * Adds no methods; the app's listener reaches the controller unchanged, reward callback
     * included.
     */
    public interface Listener extends FullscreenVideoController.FullscreenVideoListener {
    }

    /**
     * Keyed by FullscreenVideoController.buildKey(groupId, unitId) and used only inside the
     * synchronized getInstance methods, which share the class lock.
     */
    private static final Map<String, LorlevikRewardedVideo> instances = new HashMap<>();

    private final FullscreenVideoController controller;

    private LorlevikRewardedVideo(String groupId, String unitId, Activity activity, LorlevikRewardedVideoSettings settings) {
        // The rewarded variant differs from the interstitial one in its request endpoint and in
        // using two creative parsers instead of one.
        controller = new FullscreenVideoController(groupId, unitId, activity, settings, null,
                new RewardedVideoEndpoint(new DeviceInfo3()),
                Arrays.<CreativeExtraParser>asList(new CreativeParserBase.RewardedParser(), new PixelAwareParser.PangleRewardedParser()),
                new BrowserDetector(activity), FullscreenVideoController.mainThreadDispatcher);
    }

    /**
     * The instance of a slot; a later call gives the same instance with the new activity. All
     * slots must use equal settings.
     */
    public static synchronized LorlevikRewardedVideo getInstance(String groupId, String unitId, Activity activity,
                                                                 LorlevikRewardedVideoSettings settings) {
        // Runs on every call, before the lookup, so it happens even when the slot already has an
        // instance.
        FullscreenVideoAd.register(settings);
        String key = FullscreenVideoController.buildKey(groupId, unitId);
        LorlevikRewardedVideo instance = instances.get(key);
        if (instance == null) {
            instance = new LorlevikRewardedVideo(groupId, unitId, activity, settings);
            instances.put(key, instance);
        } else {
            // An existing instance keeps the settings of its first creation; only the activity is
            // swapped.
            instance.controller.setActivity(activity);
        }
        return instance;
    }

    public static synchronized LorlevikRewardedVideo getInstance(String groupId, String unitId, Activity activity) {
        return getInstance(groupId, unitId, activity, new LorlevikRewardedVideoSettings.Builder().build());
    }

    public void setListener(Listener listener) {
        controller.setListener(listener);
    }

    public void loadAd(LorlevikAdRequestTargeting targeting) {
        controller.load(targeting);
    }

    public void loadAd() {
        loadAd(null);
    }

    public boolean isAdLoaded() {
        // Loaded here means the controller reports a playable ad.
        return controller.isPlayable();
    }

    public void show() {
        controller.play();
    }
}
