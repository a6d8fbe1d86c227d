/*
 * Runs the page's reward-ad commands (init, load, show) through the bridge against an ad server on
 * port 443 and checks the callCallback script each command answers with. setUp registers that
 * server and gives the package manager a browser activity for https view intents. It also maps the
 * ad unit dot-reward to a mediation adapter with group g7 and unit u7, then launches Dot; tearDown
 * stops the server.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.StandInMediation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import standin.StandInServer;

/** The page's reward ad: Google Mobile Ads with the ad unit's Lorlevik mediation line, on the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class DotVideoRewardAdsTest {
    private StandInServer adServer;

    @Before
    public void setUp() throws Exception {
        DotHost.startServers();
        adServer = StandInServer.start(443);
        AdServer.register(adServer);
        // a device with a browser (the ad SDK serves ads only where their links can open)
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);
        StandInMediation.set("dot-reward", "jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter", "g7,u7");
        DotHost.launch();
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    @Test
    public void readyLoadShowAndALoadFailure() throws Exception {
        // The slot and the AppLovinSdk zone both name g7 and u7, so the first load is filled and
        // the later one is not.
        AdServer.slot("g7", "u7", null, "LorlevikRewardedVideoAppLovin");
        AppLovinSdk.standInAddAd("zone-g7-u7");

        assertTrue(DotHost.answers("initVideoRewardAd{\"callback\":1}", "callCallback(1,").contains("callCallback(1, {\"status\":{\"ready\":true}});"));
        // a show before any ad has loaded fails at once
        String early = DotHost.answers("showVideoRewardAd{\"callback1\":8,\"callback2\":9,\"callback3\":10,\"callback4\":11}", "callCallback(10,");
        // Code 2 with an empty identifier is the answer to a show while no ad is loaded.
        assertTrue(early, early.contains("callCallback(10, {\"rewardedAd\":{\"identifier\":\"\"},\"error\":{\"domain\":\"com.google.android.gms.ads\",\"code\":2,"));
        String js = DotHost.answers("loadVideoRewardAd{\"options\":{\"adUnitId\":\"dot-reward\"},\"callback\":2}", "callCallback(2,");
        // (?s) lets .* cross line breaks in the collected script, so only the identifier of
        // callback 2 is left.
        String id = js.replaceAll("(?s).*callCallback\\(2, \\{\"rewardedAd\":\\{\"identifier\":\"([^\"]+)\"}}\\).*", "$1");
        assertTrue(js, id.length() == 36);
        // Callbacks 3 and 6 must carry the loaded ad's identifier, and callback 5 must not fire.
        js = DotHost.answers("showVideoRewardAd{\"callback1\":3,\"callback2\":4,\"callback3\":5,\"callback4\":6}", "callCallback(6,");
        assertTrue(js, js.contains("callCallback(3, {\"rewardedAd\":{\"identifier\":\"" + id + "\"}});")
                && js.contains("callCallback(6, {\"rewardedAd\":{\"identifier\":\"" + id + "\"}});") && !js.contains("callCallback(5,"));

        // the slot has no more fill
        js = DotHost.answers("loadVideoRewardAd{\"options\":{\"adUnitId\":\"dot-reward\"},\"callback\":7}", "callCallback(7,");
        // NO_WRAP keeps the Base64 on one line, so the expected JSON string contains no line
        // break.
        String description = Base64.encodeToString("failed to load. groupID: g7, unitID: u7, LorlevikErrorCode: 3".getBytes(), Base64.NO_WRAP);
        assertTrue(js, js.contains("callCallback(7, {\"error\":{\"domain\":\"com.google.android.gms.ads\",\"code\":3,\"description\":\"" + description + "\"}});"));
    }
}
