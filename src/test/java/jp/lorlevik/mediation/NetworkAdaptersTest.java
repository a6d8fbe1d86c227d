/*
 * Tests each rewarded-video network adapter under jp.lorlevik.mediation. The adapter is built by
 * reflection from its class name, as the ad SDK would, and driven against its network SDK on the
 * Robolectric main looper. For each network, one adapter has inventory and one does not; run loads
 * both, then shows the filled one. The expected event lists pin down how each network's no-fill is
 * mapped to a LorlevikErrorCode plus the network's own description.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amoad.AMoAdInterstitialVideo;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.elvovia.ad.FiveAdVideoReward;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.obvanex.sdk.android.MaioAds;

/** Each network adapter, built and driven as the ad SDK does (by class name, load, show), on its SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    /**
     * A fresh Activity per test instance, since JUnit creates a new instance of the class for
     * every test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private final LorlevikRewardedVideoCustomEvent.Listener listener = new LorlevikRewardedVideoCustomEvent.Listener() {
        public void onLoaded(LorlevikRewardedVideoCustomEvent e) { events.add(e.getName() + " loaded"); }
        // Records the adapter's name, the error code and the network's description string, which
        // together distinguish each network's no-fill mapping.
        public void onFailedToLoad(LorlevikRewardedVideoCustomEvent e, LorlevikErrorCode c, String d, FullscreenVideoLogEventBuilder.ExtraCreativeInfo i) { events.add(e.getName() + " load failed " + c + " " + d); }
        public void onFailedToPlay(LorlevikRewardedVideoCustomEvent e, LorlevikErrorCode c, String d, FullscreenVideoLogEventBuilder.ExtraCreativeInfo i) { events.add(e.getName() + " play failed " + c + " " + d); }
        public void onOpened(LorlevikRewardedVideoCustomEvent e) { events.add("opened"); }
        public void onStarted(LorlevikRewardedVideoCustomEvent e) { events.add("started"); }
        public void onClosed(LorlevikRewardedVideoCustomEvent e) { events.add("closed"); }
        public void onClicked(LorlevikRewardedVideoCustomEvent e) { events.add("clicked"); }
        // The callback name onShouledReward is kept exactly as the listener interface declares it.
        public void onShouledReward(LorlevikRewardedVideoCustomEvent e) { events.add("reward"); }
    };

    /**
     * Keeps the parameter map each adapter was built with, so load receives that same map.
     */
    private final Map<LorlevikRewardedVideoCustomEvent, Map<String, String>> paramsOf = new HashMap<>();

    /** Builds the adapter by name with the public 7-argument constructor, as the ad SDK's wrapper does. */
    private LorlevikRewardedVideoCustomEvent make(String name, String... params) throws Exception {
        Map<String, String> data = new HashMap<>();
        // Treats params as alternating keys and values: "zone","zone1" becomes zone=zone1. An odd
        // count would overrun the array on the last key.
        for (int i = 0; i < params.length; i += 2) data.put(params[i], params[i + 1]);
        Constructor<?> c = Class.forName("jp.lorlevik.mediation." + name).getConstructor(Map.class, Activity.class, Boolean.class,
                Boolean.class, LorlevikRewardedVideoCustomEvent.Listener.class, LorlevikAdRequestTargeting.class, FullscreenVideoSettings.class);
        LorlevikRewardedVideoCustomEvent e = (LorlevikRewardedVideoCustomEvent) c.newInstance(data, activity, false, false, listener,
                new LorlevikAdRequestTargeting(), new LorlevikRewardedVideoSettings.Builder().build());
        paramsOf.put(e, data);
        return e;
    }

    /** Loads the adapter with an ad, then the one without (if any), then shows the loaded one. */
    private void run(LorlevikRewardedVideoCustomEvent filled, LorlevikRewardedVideoCustomEvent empty) {
        // Loading the filled adapter first fixes the order "loaded" then "load failed" in every
        // expected list.
        filled.load(paramsOf.get(filled), activity);
        idle();
        if (empty != null) {
            empty.load(paramsOf.get(empty), activity);
            idle();
        }
        filled.show(activity);
        idle();
    }

    /**
     * Runs only tasks already queued on the main looper, with no clock advance or sleep. These
     * tests therefore rely on each network's callbacks being queued without delay.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appLovin() throws Exception {
        AppLovinSdk.standInAddAd("zone1");
        run(make("LorlevikRewardedVideoAppLovin", "zone", "zone1", "sdk_key", "key"),
                make("LorlevikRewardedVideoAppLovin", "zone", "zone2", "sdk_key", "key"));
        assertEquals("[AppLovin loaded, AppLovin load failed NO_ADS 204, opened, started, reward, closed]", events.toString());
    }

    @Test
    public void maio() throws Exception {
        // The manager is cleared both before and after the test, so neither this test nor a later
        // one sees a Maio started by another.
        LorlevikRewardedVideoMaioManager.sInstance = null; // as in a fresh process: Maio starts once per process
        MaioAds.standInZone("media1", "zoneA", true);
        MaioAds.standInZone("media1", "zoneB", false);
        LorlevikRewardedVideoCustomEvent a = make("LorlevikRewardedVideoMaio", "media_id", "media1", "zone_id", "zoneA");
        // The zoneB adapter is built but not passed to run, yet its AD_STOCK_OUT failure is still
        // expected. It arrives from building it and loading zoneA.
        make("LorlevikRewardedVideoMaio", "media_id", "media1", "zone_id", "zoneB");
        run(a, null);
        LorlevikRewardedVideoMaioManager.sInstance = null;
        assertEquals("[Maio loaded, Maio load failed NO_ADS AD_STOCK_OUT, opened, started, reward, closed]", events.toString());
    }

    @Test
    public void five() throws Exception {
        FiveAdVideoReward.standInAddAd("slot1");
        run(make("LorlevikRewardedVideoFive", "app_id", "app", "slot_id", "slot1"),
                make("LorlevikRewardedVideoFive", "app_id", "app", "slot_id", "slot2"));
        assertEquals("[FIVE loaded, FIVE load failed LOAD_FAILED 5, opened, started, reward, closed]", events.toString());
    }

    @Test
    public void unityAds() throws Exception {
        UnityAds.standInAddAd("placement1");
        run(make("LorlevikRewardedVideoUnityAds", "game_id", "game", "placement_id", "placement1"),
                make("LorlevikRewardedVideoUnityAds", "game_id", "game", "placement_id", "placement2"));
        assertEquals("[UnityAds loaded, UnityAds load failed LOAD_FAILED NO_FILL, opened, started, reward, closed]", events.toString());
    }

    @Test
    public void pangle() throws Exception {
        PAGRewardedAd.standInAddAd("placement1");
        run(make("LorlevikRewardedVideoPangle", "app_id", "app", "ad_placement_id", "placement1", "use_texture_view", "true"),
                make("LorlevikRewardedVideoPangle", "app_id", "app", "ad_placement_id", "placement2", "use_texture_view", "true"));
        assertEquals("[Pangle loaded, Pangle load failed LOAD_FAILED 20001: no fill, opened, started, reward, closed]", events.toString());
    }

    @Test
    public void amoad() throws Exception {
        AMoAdInterstitialVideo.standInAddAd("sid1");
        run(make("LorlevikRewardedVideoAMoAd", "sid", "sid1"), make("LorlevikRewardedVideoAMoAd", "sid", "sid2"));
        assertEquals("[AMoAd loaded, AMoAd load failed NO_ADS null, opened, started, reward, closed]", events.toString());
    }
}
