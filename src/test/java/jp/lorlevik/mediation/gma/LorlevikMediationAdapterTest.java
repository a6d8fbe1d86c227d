/*
 * Tests the Google Mobile Ads mediation adapters as the host would use them. Each adapter is built
 * from its class name and initialized with a single MediationConfiguration, then asked for a
 * rewarded, banner or interstitial ad. The adapter's group and unit, plus an optional pp_ price
 * point, come in one comma-separated "parameter" string. Load and show callbacks append to one
 * ordered events list, and await polls until that list reaches a given size. A StandInServer on
 * port 443 is started in setUp and stopped in tearDown around each test.
 */
package jp.lorlevik.mediation.gma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amoad.AMoAdInterstitialVideo;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdView;
import standin.AdServer;
import standin.StandInServer;

/** The mediation adapters, started as Google Mobile Ads starts them, on the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class LorlevikMediationAdapterTest {
    private StandInServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private MediationRewardedAd rewarded;
    private MediationInterstitialAd interstitial;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(443);
        AdServer.register(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the ad SDK serves ads only where a browser can open their links
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The first URI covers https view intents in general. The second is the advertiser URL the
        // banner test opens, so getNextStartedActivity can return it.
        for (String url : new String[]{"https://", "https://advertiser.example/"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host's part: the adapter by class name, initialized with its server parameter. */
    private Adapter adapter(String adapterClass, Bundle server) throws Exception {
        // Adapters must have a no-argument constructor, because they are built by reflection
        // through getDeclaredConstructor().
        Adapter adapter = (Adapter) Class.forName("jp.lorlevik.mediation.gma." + adapterClass).getDeclaredConstructor().newInstance();
        adapter.initialize(activity, new InitializationCompleteCallback() {
            public void onInitializationSucceeded() { events.add("initialized"); }
            public void onInitializationFailed(String error) { events.add("init failed"); }
        }, Collections.singletonList(new MediationConfiguration(server)));
        return adapter;
    }

    /**
     * Builds the server bundle whose "parameter" entry holds a value such as "gma3,unit3,pp_3.0".
     */
    private static Bundle parameter(String parameter) {
        Bundle server = new Bundle();
        server.putString("parameter", parameter);
        return server;
    }

    /** The host's part for a rewarded ad: initialize, then loadRewardedAd with the server parameter. */
    private void loadRewarded(String adapterClass, String parameter) throws Exception {
        // The same parameter string goes into both the initialize configuration and the rewarded
        // ad configuration.
        adapter(adapterClass, parameter(parameter)).loadRewardedAd(
                new MediationRewardedAdConfiguration(activity, parameter(parameter), new Bundle(), false, -1, -1, null),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd loaded) {
                        events.add("loaded");
                        rewarded = loaded;
                        // The returned callback receives the show events, and rewarded keeps the
                        // ad so the test can call showAd.
                        return new RewardedEvents();
                    }

                    public void onFailure(String error) { events.add(error); }
                });
        // Waits for two new events, "initialized" plus either "loaded" or the failure message.
        await(events.size() + 2);
    }

    class RewardedEvents implements MediationRewardedAdCallback {
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onVideoStart() { events.add("video start"); }
        public void onVideoComplete() { events.add("video complete"); }
        public void onUserEarnedReward(RewardItem item) { events.add("reward " + item.getAmount()); }
        public void onAdFailedToShow(String error) { events.add(error); }
        public void reportAdImpression() { events.add("impression"); }
        public void reportAdClicked() { events.add("clicked"); }
    }

    /**
     * Like FullscreenVideoTest.await, but waits for the list to reach count entries. It gives up
     * after 500 passes without failing.
     */
    private void await(int count) throws Exception {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedAdapterLoadsTheServersNetworkAndRelaysShowAndReward() throws Exception {
        AdServer.slot("gma1", "unit1", null, "LorlevikRewardedVideoAppLovin");
        AppLovinSdk.standInAddAd("zone-gma1-unit1");

        loadRewarded("LorlevikMediationRewardedVideoAdAdapter", "gma1,unit1");
        rewarded.showAd(activity);
        // 8 is the length of the full expected sequence, from "initialized" to "closed".
        await(8);

        assertEquals("[initialized, loaded, opened, video start, impression, video complete, reward 1, closed]", events.toString());
    }

    @Test
    public void aSlotWithNoFillReportsTheNoAdsError() throws Exception {
        loadRewarded("LorlevikMediationRewardedVideoAdAdapter", "gma2,unit2");

        assertEquals("[initialized, failed to load. groupID: gma2, unitID: unit2, LorlevikErrorCode: 3]", events.toString());
    }

    @Test
    public void starterSkipsACreativeBelowItsPricePointAndTheOptimizerTakesIt() throws Exception {
        AdServer.slot("gma3", "unit3", "2.0", "LorlevikRewardedVideoAppLovin");
        AppLovinSdk.standInAddAd("zone-gma3-unit3");

        // The slot's creative is priced 2.0. The starter at pp_3.0 is expected to fail, and the
        // optimizer at pp_1.5 to load it.
        loadRewarded("LorlevikMediationRewardedVideoAdAdapterStarter", "gma3,unit3,pp_3.0");
        loadRewarded("LorlevikMediationRewardedVideoAdAdapterOptimizer", "gma3,unit3,pp_1.5");

        assertEquals("[initialized, failed to load. groupID: gma3, unitID: unit3, LorlevikErrorCode: 3, initialized, loaded]", events.toString());
    }

    @Test
    public void bannerAdapterReportsTheShownCreativeAndItsClick() throws Exception {
        Adapter adapter = adapter("LorlevikMediationBannerAdAdapter", parameter("gma4,unit4"));
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameter("gma4,unit4"), new Bundle(), false, -1, -1, null, new AdSize(320, 50)),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    public MediationBannerAdCallback onSuccess(MediationBannerAd banner) {
                        events.add("loaded " + banner.getView().getClass().getSimpleName());
                        return new MediationBannerAdCallback() {
                            public void reportAdImpression() { events.add("impression"); }
                            public void reportAdClicked() { events.add("clicked"); }
                            public void onAdLeftApplication() { events.add("left"); }
                        };
                    }

                    public void onFailure(String error) { events.add(error); }
                });
        // The view is reached through the adapter's private loader field, so renaming that field
        // breaks this test.
        Field loader = LorlevikMediationAdapter.class.getDeclaredField("lorlevikMediationBannerCustomEventLoader");
        loader.setAccessible(true);
        LorlevikAdView view = ((jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikBannerLoader) loader.get(adapter)).adView;
        // Waits up to about 5 s for the WebView to be added as the view's first child.
        for (int i = 0; i < 500 && view.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // what the tag script does in a real WebView: the creative is shown, then tapped
        WebView web = (WebView) view.getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "https://ads.example");
        client.shouldOverrideUrlLoading(web, "lorlevik://succeeded");
        // Reporting success is expected to produce "impression", and the mraid open is expected to
        // produce both "clicked" and "left".
        client.shouldOverrideUrlLoading(web, "mraid://open?url=" + Uri.encode("https://advertiser.example/"));

        assertEquals("[initialized, loaded LorlevikAdView, impression, clicked, left]", events.toString());
        assertEquals("https://advertiser.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialAdapterLoadsAndShows() throws Exception {
        AdServer.slot("gma5", "unit5", null, "LorlevikRewardedVideoAMoAd");
        AMoAdInterstitialVideo.standInAddAd("sid-gma5-unit5");

        adapter("LorlevikMediationInterstitialAdAdapter", parameter("gma5,unit5")).loadInterstitialAd(
                new MediationInterstitialAdConfiguration(activity, parameter("gma5,unit5"), new Bundle(), false, -1, -1, null),
                new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                    public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd loaded) {
                        events.add("loaded");
                        interstitial = loaded;
                        return new MediationInterstitialAdCallback() {
                            public void onAdOpened() { events.add("opened"); }
                            public void onAdClosed() { events.add("closed"); }
                            public void onAdLeftApplication() { events.add("left"); }
                            public void onAdFailedToShow(String error) { events.add("show failed: " + error); }
                        };
                    }

                    public void onFailure(String error) { events.add(error); }
                });
        // Waits for "initialized" and "loaded" so interstitial is set before showAd.
        await(2);
        interstitial.showAd(activity);
        // Four entries: the two from loading plus "opened" and "closed".
        await(4);

        assertEquals("[initialized, loaded, opened, closed]", events.toString());
        interstitial.showAd(activity); // shown already: the failure goes to the interstitial's callback
        await(5);
        // The fifth entry, index 4, is the second show's failure, passed on through
        // onAdFailedToShow with the load-failure message format.
        assertEquals("show failed: failed to load. groupID: gma5, unitID: unit5, LorlevikErrorCode: 14", events.get(4));
    }
}
