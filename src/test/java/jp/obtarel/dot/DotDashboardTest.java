/*
 * Opens the platform dashboard from page commands and follows links on its page. Each test logs a
 * user in through ralnevanLogin and SdkHost, then has Dot start RalnevanDashboardActivity. The
 * test builds that activity from the started intent, fetches its page with browse and follows the
 * first ngcore: link with navigate. The game page then reads the effect: a dismiss callback, or a
 * raised balance.
 */
package jp.obtarel.dot;

import static com.ralnevan.android.jp.JPLoginControllerTest.browse;
import static com.ralnevan.android.jp.JPLoginControllerTest.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.social.SdkHost;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BankApi;
import standin.BillingServer;
import standin.PlatformPages;

/** The platform's dashboard opened from the game page: its page's links, and what the page hears back. */
@RunWith(RobolectricTestRunner.class)
public class DotDashboardTest {
    private Dot dot;

    @Before
    public void setUp() throws Exception {
        DotHost.startServers();
        PlatformPages.register(DotHost.server);
        BillingServer.register(DotHost.server);
        dot = DotHost.launch().get();
        // the start's notification permission request
        shadowOf(dot).clearNextStartedActivities();
    }

    /** The page's login of the user, with a balance of 500. */
    private void loggedIn(String user) throws Exception {
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanLogin{\"path\":\"page/home\"}");
        // Runs the login command's queued work on the main looper before SdkHost completes the
        // login.
        shadowOf(Looper.getMainLooper()).idle();
        SdkHost.login(user);
        // Login counts as done once the game view has loaded the path the command gave, page/home.
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/home".equals(shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl())));
        BankApi.balances.put(user, 500);
    }

    /** The dashboard the game opened, started as Android would start it. */
    private RalnevanDashboardActivity dashboard() throws Exception {
        // Dot starts the dashboard later, so the test waits for the intent and then builds the
        // activity from it, as Android would.
        assertTrue(DotHost.await(() -> shadowOf(dot).peekNextStartedActivity() != null));
        Intent intent = shadowOf(dot).getNextStartedActivity();
        assertEquals(RalnevanDashboardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RalnevanDashboardActivity.class, intent).setup().get();
    }

    /** The dashboard follows the first ngcore link of the page it shows. */
    private static void followLink(RalnevanDashboardActivity dashboard) throws Exception {
        // browse fetches the dashboard page's HTML, and the first href with an ngcore: address is
        // the link to follow.
        Matcher link = Pattern.compile("href=\"(ngcore:[^\"]*)\"").matcher(browse(shadowOf(dashboard.webView).getLastLoadedUrl(), null));
        assertTrue(link.find());
        navigate(dashboard.webViewClient, link.group(1));
    }

    @Test
    public void profilePageCloseLinkClosesTheDashboardAndTellsThePage() throws Exception {
        loggedIn("1021");
        // 70, 71 and 72 are the callbacks for open, dismiss and error.
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("setRalnevanDashboardListener{\"onOpenCallback\":70,\"onDismissCallback\":71,\"onErrorCallback\":72}");
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanProfile{}");
        RalnevanDashboardActivity profile = dashboard();
        // The profile page's address carries the logged-in user's id.
        assertEquals("https://localhost:18443/_dashboard?user_id=1021", shadowOf(profile.webView).getLastLoadedUrl());
        assertTrue(browse(shadowOf(profile.webView).getLastLoadedUrl(), null).contains("<p>user1021</p>"));

        followLink(profile);
        assertTrue(profile.isFinishing());
        // answers keeps every flush, since callback 71 arrives in an earlier flush than 73 and
        // answer would see only the last.
        assertTrue(DotHost.answers("isNetworkEnable{\"callback\":73}", "callCallback(73,").contains("callCallback(71, {});"));
    }

    @Test
    public void paidCoinPackRaisesTheBalanceThePageReads() throws Exception {
        loggedIn("1022");
        BillingServer.coinProducts.put("coin100", new int[]{100, 100});
        BillingClient.testReset();
        BillingClient.testListProduct("coin100", 100_000_000L, "JPY");
        BillingClient.testSetCountry("JP");
        // The next purchase is set to pay for coin100, so following the coin page's link completes
        // it.
        BillingClient.testPayNextPurchase("coin100");
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("openBankDialog{}");
        RalnevanDashboardActivity coinPage = dashboard();

        followLink(coinPage);
        // The purchase is done when the coin page loads an address ending in /_coin_iab_done.
        assertTrue(DotHost.await(() -> shadowOf(coinPage.webView).getLastLoadedUrl().endsWith("/_coin_iab_done")));
        // 500 from loggedIn plus the pack's 100 gives the 600 the page reads.
        assertTrue(DotHost.answer("getBalance{\"callback\":74}", "callCallback(74,").contains("{ \"success\":true,\"balance\":\"600\"}"));
    }
}
