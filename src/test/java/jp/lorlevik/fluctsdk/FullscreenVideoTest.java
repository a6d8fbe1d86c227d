/*
 * Tests the rewarded video and the video interstitial end to end. Each test registers a slot and
 * network inventory, loads through getInstance and loadAd, then waits for listener callbacks. The
 * callbacks depend on a StandInServer started on port 443 and on the Robolectric main looper. The
 * listeners append callbacks as short strings to one shared events list, so each assertion
 * compares a whole ordered sequence. setUp starts the server and gives the package manager a
 * browser for https view intents, and tearDown stops the server. The static await helper is also
 * used by LorlevikAdViewTest.
 */
package jp.lorlevik.fluctsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import com.amoad.AMoAdInterstitialVideo;
import com.applovin.sdk.AppLovinSdk;

import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.obvanex.sdk.android.MaioAds;
import standin.AdServer;
import standin.StandInServer;

/** The rewarded video and the video interstitial through the SDK's public API, asking the stand-in ad server at the URLs the SDK names. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoTest {
    /**
     * Recreated in each setUp and stopped in each tearDown, so every test starts with a fresh
     * request log from server.requests.
     */
    private StandInServer server;
    /**
     * Shared by every listener in this class. Its order is what the assertions check, and the
     * await conditions read it.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /**
     * Failure entries append the LorlevikErrorCode's string form, so a no-fill load is recorded as
     * "load failed NO_ADS".
     */
    private final LorlevikRewardedVideo.Listener listener = new LorlevikRewardedVideo.Listener() {
        public void onClosed(String g, String u) { events.add("closed"); }
        public void onOpened(String g, String u) { events.add("opened"); }
        public void onStarted(String g, String u) { events.add("started"); }
        public void onShouldReward(String g, String u) { events.add("reward"); }
        public void onFailedToLoad(String g, String u, LorlevikErrorCode c) { events.add("load failed " + c); }
        public void onFailedToPlay(String g, String u, LorlevikErrorCode c) { events.add("play failed " + c); }
        public void onLoaded(String g, String u) { events.add("loaded"); }
    };

    @Before
    public void setUp() throws Exception {
        // Each test binds port 443 again, which works only because tearDown stops the previous
        // test's server first.
        server = StandInServer.start(443);
        AdServer.register(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity that resolves ACTION_VIEW for an https URI. The GMA adapter test's
        // setup notes that the ad SDK serves ads only where a browser can open their links.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);
    }

    @After
    public void tearDown() {
        // Frees port 443 for the next test's setUp.
        server.stop();
    }

    /**
     * Polls done up to 500 times. Each pass advances the main looper's clock by 10 ms, which runs
     * posted and delayed tasks, and then sleeps 10 ms so background threads such as the server's
     * can answer. That gives up after about 5 s of looper time and 5 s of wall time without
     * failing, leaving the failure to the assertions that follow. The final idle() then runs
     * whatever was queued by the last pass.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gets the instance for the group and unit, attaches the shared listener, starts a load and
     * returns once the first callback arrives, either "loaded" or a "load failed" entry.
     */
    private LorlevikRewardedVideo load(String group, String unit) throws Exception {
        LorlevikRewardedVideo video = LorlevikRewardedVideo.getInstance(group, unit, activity, new LorlevikRewardedVideoSettings.Builder().build());
        video.setListener(listener);
        video.loadAd(new LorlevikAdRequestTargeting());
        await(() -> !events.isEmpty());
        return video;
    }

    @Test
    public void loadsTheNetworkTheServerNamesAndShowsIt() throws Exception {
        // The network name passed here is the adapter class the test expects the SDK to load for
        // slot g1/u1.
        AdServer.slot("g1", "u1", null, "LorlevikRewardedVideoMaio");
        // The zone ids follow a name-group-unit pattern like zone-g3-u3 and sid-g6-u6 in the other
        // tests. The last argument, true, marks a zone with an ad; NetworkAdaptersTest shows that
        // false yields AD_STOCK_OUT.
        MaioAds.standInZone("media_id-g1-u1", "zone_id-g1-u1", true);

        LorlevikRewardedVideo video = load("g1", "u1");

        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(video.isAdLoaded());
        assertTrue(server.saw("/sdk/a/rv/?"));
        String request = server.requests.get(0);
        // %2C is the percent-encoded comma, so this checks that the query carries protocols=3,6
        // along with the group, the unit and an ifa key. The request is passed as the message so a
        // failure prints it.
        assertTrue(request, request.contains("G=g1") && request.contains("u=u1") && request.contains("protocols=3%2C6") && request.contains("ifa="));

        video.show();
        // Waits for "closed", the last callback of a full show, before checking the complete
        // order.
        await(() -> events.contains("closed"));
        assertEquals(Arrays.asList("loaded", "opened", "started", "reward", "closed"), events);
        // The beacon is checked after "closed" with its own wait, so the test does not assume it
        // arrives before the last callback.
        await(() -> AdServer.beacons.contains("g1/u1/LorlevikRewardedVideoMaio"));
        assertTrue(AdServer.beacons.contains("g1/u1/LorlevikRewardedVideoMaio"));
    }

    @Test
    public void aSlotWithNoFillReportsNoAds() throws Exception {
        // No slot is registered for g2/u2, and the test expects NO_ADS as the only callback.
        load("g2", "u2");

        assertEquals(Arrays.asList("load failed NO_ADS"), events);
    }

    @Test
    public void theNextNetworkIsTriedWhenTheFirstHasNoAd() throws Exception {
        // Only the second network, AppLovin, gets inventory for g3/u3. The single "loaded" event
        // shows that the first network's miss is not reported to the listener.
        AdServer.slot("g3", "u3", null, "LorlevikRewardedVideoAMoAd", "LorlevikRewardedVideoAppLovin");
        AppLovinSdk.standInAddAd("zone-g3-u3");

        load("g3", "u3");

        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void theVideoInterstitialLoadsFromItsEndpointAndShows() throws Exception {
        // The interstitial uses the same AMoAd adapter name as the rewarded video. Only the
        // request path differs: vi here, rv in the rewarded test.
        AdServer.slot("g6", "u6", null, "LorlevikRewardedVideoAMoAd");
        AMoAdInterstitialVideo.standInAddAd("sid-g6-u6");
        LorlevikVideoInterstitial video = LorlevikVideoInterstitial.getInstance("g6", "u6", activity, new LorlevikVideoInterstitialSettings.Builder().build());
        video.setListener(new LorlevikVideoInterstitial.Listener() {
            public void onLoaded(String g, String u) { events.add("loaded"); }
            public void onFailedToLoad(String g, String u, LorlevikErrorCode c) { events.add("load failed " + c); }
            public void onFailedToPlay(String g, String u, LorlevikErrorCode c) { events.add("play failed " + c); }
            public void onStarted(String g, String u) { events.add("started"); }
            public void onOpened(String g, String u) { events.add("opened"); }
            public void onClosed(String g, String u) { events.add("closed"); }
        });
        video.loadAd(new LorlevikAdRequestTargeting());
        await(() -> !events.isEmpty());
        assertTrue(server.saw("/sdk/a/vi/?"));

        video.show();
        await(() -> events.contains("closed"));
        // Unlike the rewarded sequence, this one has no "reward", because the interstitial
        // listener has no onShouldReward.
        assertEquals(Arrays.asList("loaded", "opened", "started", "closed"), events);
    }

    @Test
    public void bidLiftPlaysTheCachedCreativeOnlyAtOrBelowItsPrice() throws Exception {
        // The slot's creative carries the price 1.5, which the starter and the optimizer below are
        // measured against.
        AdServer.slot("g7", "u7", "1.5", "LorlevikRewardedVideoAMoAd");
        AMoAdInterstitialVideo.standInAddAd("sid-g7-u7");
        LorlevikRewardedVideoSettings settings = new LorlevikRewardedVideoSettings.Builder().build();
        BidLiftFullscreenVideoStarter.Listener starterListener = new BidLiftFullscreenVideoStarter.Listener() {
            public void onLoad() { events.add("starter loaded"); }
            public void onClosed() { }
            public void onClicked() { }
            public void onStarted() { }
            public void onOpened() { }
            public void onShouldReward() { }
            public void onFailedToLoad(String u, LorlevikErrorCode c) { events.add("starter failed " + c); }
            public void onFailedToPlay(String u, LorlevikErrorCode c) { }
        };
        // With price point x_2.0 the starter is expected to get NO_ADS for this 1.5 creative.
        new BidLiftRewardedVideoStarter("g7", "u7", "x_2.0", starterListener, settings, new LorlevikAdRequestTargeting(),
                LogEventDataProvider.getInstance(activity), LogEventRecorder.getInstance(activity)).load(activity);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("starter failed NO_ADS"), events);

        // The optimizer at x_1.5, equal to the creative's price, is expected to load it, which is
        // the "at or below" case in the test name.
        BidLiftRewardedVideoOptimizer optimizer = new BidLiftRewardedVideoOptimizer("g7", "u7", "x_1.5", new BidLiftFullscreenVideoOptimizer.Listener() {
            public void onLoaded() { events.add("optimizer loaded"); }
            public void onClosed() { }
            public void onClicked() { }
            public void onStarted() { }
            public void onOpened() { }
            public void onShouldReward() { }
            public void onFailedToLoad(String u, LorlevikErrorCode c) { events.add("optimizer failed " + c); }
            public void onFailedToPlay(String u, LorlevikErrorCode c) { }
        }, settings, activity);
        optimizer.load(activity, new LorlevikAdRequestTargeting());
        // The wait is for more than one event because the starter's failure is already the first
        // entry.
        await(() -> events.size() > 1);

        assertEquals(Arrays.asList("starter failed NO_ADS", "optimizer loaded"), events);
        assertTrue(optimizer.isAdLoaded());
    }
}
