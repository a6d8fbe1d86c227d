package jp.lorlevik.fluctsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iab.omid.library.fluctjp.adsession.AdSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The banner through the SDK's public API: its HTML in the WebView, the tag script's answer, a click, and its Open Measurement session. */
@RunWith(RobolectricTestRunner.class)
public class LorlevikAdViewTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private LorlevikAdView view;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only this exact advertiser URL is made resolvable, and it is the URL the click test
        // opens and then reads back through getNextStartedActivity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://advertiser.example/")), browser);
        LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        // Appears in the generated HTML as setTargetingBulk({"genre":["puzzle"]}), with each value
        // wrapped in a list.
        targeting.addTargetingValue("genre", "puzzle");
        view = new LorlevikAdView(activity, "g5", "u5", 320, 50, targeting, new LorlevikAdView.Listener() {
            public void onLoaded() { events.add("loaded"); }
            public void onFailedToLoad(LorlevikErrorCode c) { events.add("failed " + c); }
            public void onUnloaded() { events.add("unloaded"); }
            public void onLeftApplication() { events.add("left"); }
        });
        activity.setContentView(view);
        view.loadAd();
        // The WebView is added as the view's first child once loading starts, so a child count
        // above zero is the signal that it exists.
        FullscreenVideoTest.await(() -> view.getChildCount() > 0);
        webView = (WebView) view.getChildAt(0);
    }

    /** What the tag script does in a real WebView once the page is up and the creative is shown. */
    private void tagScriptSucceeds() {
        // Reports the page as finished before the success URL, the same order used by the banner
        // test in the GMA adapter tests.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "https://ads.example");
        client.shouldOverrideUrlLoading(webView, "lorlevik://succeeded");
    }

    @Test
    public void showsTheAdHtmlWithTheMraidScriptAndOpensTheBrowserOnClick() {
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // Requires the injected mraidbridge script and no leftover %@ marker, so every such marker
        // in the template was filled in.
        assertTrue(html.contains("window.mraidbridge") && !html.contains("%@"));
        assertTrue(html.contains("src=\"https://pdn.adserver.example/p.js\""));
        // The spacing is matched exactly, so any change in indentation of the generated call
        // breaks this check.
        assertTrue(html.contains("cmd.loadByGroupAndDisplay(        \"g5\",        {u5: \".lorlevik-unit-u5\"}"));
        // The bundle must equal the app's package name, and api must be the string "5,6,7".
        assertTrue(html, html.contains("\"bundle\":\"" + activity.getPackageName() + "\"") && html.contains("\"api\":\"5,6,7\""));
        assertTrue(html.contains("cmd.setTargetingBulk({\"genre\":[\"puzzle\"]});"));

        tagScriptSucceeds();
        assertEquals(Arrays.asList("loaded"), events);
        // After success the view evaluates JavaScript aimed at window.mraidbridge.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("window.mraidbridge."));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://open?url=" + Uri.encode("https://advertiser.example/"));
        assertEquals(Arrays.asList("loaded", "left"), events);
        assertEquals("https://advertiser.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedTagScriptReportsItsError() {
        // code=no_ads in the failure URL is expected to become NO_ADS, followed by "unloaded",
        // with the WebView removed from the view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "lorlevik://failed?code=no_ads");

        assertEquals(Arrays.asList("failed NO_ADS", "unloaded"), events);
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void theOpenMeasurementSessionReportsTheImpression() {
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The HTML must open with an inline script in the head and include window.omidBridge.
        assertTrue(html.startsWith("<!DOCTYPE html><html><head><script type=\"text/javascript\">") && html.contains("window.omidBridge"));

        tagScriptSucceeds();

        // Takes the most recently created session, which is the one for this test's view.
        AdSession session = AdSession.sessions.get(AdSession.sessions.size() - 1);
        assertEquals(webView, session.getAdView());
        assertEquals(Arrays.asList("registerAdView", "start", "loaded", "impression"), session.events);
        view.destroy();
        // destroy adds "finish" as the fifth session event, after the four recorded during
        // loading.
        assertEquals("finish", session.events.get(4));
    }
}
