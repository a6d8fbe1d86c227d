/*
 * Drives the Google Play purchase path end to end under Robolectric. A host activity starts the
 * SDK, and setUp registers the billing routes on the local server, scripts the billing client's
 * product, price and country, and logs user 1001 in. Tests open the coin page through the bank UI
 * and hand purchase URLs to its WebView client. They poll with await, then check the loaded URL,
 * the server's granted orders, the owned purchases, the dialogs and the trace log.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.android.billingclient.api.BillingClient;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.iab.PurchasedItem;
import com.ralnevan.android.social.SdkHost;
import com.ralnevan.android.social.common.Service;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BillingServer;
import standin.StandInServer;

/** Google Play purchases: from a page, from the bank UI, orphans and the trace log. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /** A Google Play build of the game: starts the SDK and forwards its lifecycle. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.SANDBOX, SdkHost.APP_ID, "amkt", SdkHost.APP_ID + ":app-secret", this, false);
            Ralnevan.onCreate(this);
        }

        @Override protected void onStart() { super.onStart(); Ralnevan.onStart(this); }
        @Override protected void onResume() { super.onResume(); Ralnevan.onResume(this); }
        @Override protected void onPause() { super.onPause(); Ralnevan.onPause(this); }
    }

    private Activity game;

    @Before
    public void setUp() throws Exception {
        StandInServer server = SdkHost.startServers();
        try {
            // Routes are added to the shared server once per run; a second registration throws
            // IllegalArgumentException, which the catch takes to mean the routes are already
            // there.
            BillingServer.register(server);
        } catch (IllegalArgumentException registered) {
            // an earlier test of this run added the routes
        }
        // Server state is static and outlives each test, so grants and trace records are cleared
        // and coin100 is listed again before every test.
        BillingServer.granted.clear();
        BillingServer.traceLog.clear();
        BillingServer.coinProducts.put("coin100", new int[]{100, 100});
        // The client is reset, then coin100 is listed at 100_000_000 micros, which is 100 JPY and
        // matches the unit_price=100 the tests send; country JP lets the bank UI open.
        BillingClient.testReset();
        BillingClient.testListProduct("coin100", 100_000_000L, "JPY");
        BillingClient.testSetCountry("JP");
        // setup() runs create, start and resume; the billing client connects asynchronously, so
        // the user logs in only once the client reports ready.
        game = Robolectric.buildActivity(HostActivity.class).setup().get();
        await(() -> BillingManager.getInstance().billingClient.isReady());
        SdkHost.login("1001");
    }

    @After
    public void tearDown() {
        SdkHost.resetPlatform();
    }

    /**
     * Up to 400 rounds of draining the main looper and sleeping 25 ms, so about ten seconds plus
     * looper work before the final assertion fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The dashboard the program opened last, started as Android would start it. */
    private RalnevanDashboardActivity dashboard() {
        // getNextStartedActivity removes the intent from the queue, unlike the peek used while
        // waiting, so each opened dashboard is taken only once.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RalnevanDashboardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RalnevanDashboardActivity.class, intent).setup().get();
    }

    /** The page navigates to url, as the WebView hands it to its client. */
    private static void navigate(RalnevanDashboardActivity dashboard, String url) {
        // A main-frame GET with a gesture and no headers, so only the URL differs from one call to
        // the next.
        dashboard.webViewClient.shouldOverrideUrlLoading(dashboard.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    private static String loaded(RalnevanDashboardActivity dashboard) {
        return shadowOf(dashboard.webView).getLastLoadedUrl();
    }

    /** What the page at url says (the WebView of the test host does not fetch it). */
    private static String page(String url) throws Exception {
        // The page is fetched from the local server and read as UTF-8, so the Japanese message
        // text can be matched.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The SDK's alert on screen, if any (its progress dialogs are alerts too). */
    private static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a ConfirmDialog that is showing counts, so progress alerts and closed dialogs read
        // as null.
        return dialog instanceof app.dialog.ConfirmDialog && dialog.isShowing() ? dialog : null;
    }

    private RalnevanDashboardActivity openBankUi() throws Exception {
        // Opening the dashboard is asynchronous; the wait peeks without consuming, then
        // dashboard() takes the intent.
        Service.showBankUi(null);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return dashboard();
    }

    @Test
    public void purchaseFromThePageIsPaidSentConsumedAndReported() throws Exception {
        // The listener collects each PurchasedItem the SDK reports; its size is the signal that
        // the second purchase has finished.
        List<PurchasedItem> items = new ArrayList<>();
        Ralnevan.setInAppBillingListener(items::add);
        RalnevanDashboardActivity coinPage = openBankUi();

        // No payment is queued yet, so the flow fails: the page moves to the error URL with
        // iab_error_code=6, the page text shows ErrorCode:6, and nothing is granted.
        navigate(coinPage, "ngcore:///iab_purchase?order_id=o-1&product_id=coin100&unit_price=100");
        await(() -> loaded(coinPage).contains("_iab_err"));
        assertEquals("https://localhost:18443/_vc_iab_err?Err=1&ErrFailedCoin=1&app_id=12019103&iab_error_code=6", loaded(coinPage));
        assertTrue(page(loaded(coinPage)).contains("購入できませんでした。 (ErrorCode:6)"));
        assertTrue(BillingServer.granted.isEmpty());

        // With a payment queued, o-2 is paid, granted on the server for user 1001, consumed so
        // that no owned purchase is left, and reported as 100.0 JPY.
        BillingClient.testPayNextPurchase("coin100");
        navigate(coinPage, "ngcore:///iab_purchase?order_id=o-2&product_id=coin100&unit_price=100");
        await(() -> items.size() == 1);
        assertEquals("https://localhost:18443/_vc_iab_done", loaded(coinPage));
        assertTrue(page(loaded(coinPage)).contains("orders granted: 1"));
        assertEquals("1001 coin100", BillingServer.granted.values().iterator().next());
        assertEquals(List.of(), BillingClient.testOwnedPurchases());
        assertEquals("coin100", items.get(0).productId);
        assertEquals(100.0, items.get(0).price, 0);
        assertEquals("JPY", items.get(0).currencyCode);
    }

    @Test
    public void priceOrCurrencyMismatchFailsAndTheNextPurchaseStarts() throws Exception {
        RalnevanDashboardActivity coinPage = openBankUi();
        // A store price of 120_000_000 micros is 120, not the page's unit_price of 100, so o-1
        // fails with -1031.
        BillingClient.testListProduct("coin100", 120_000_000L, "JPY");
        navigate(coinPage, "ngcore:///iab_purchase?order_id=o-1&product_id=coin100&unit_price=100");
        await(() -> loaded(coinPage).endsWith("iab_error_code=-1031"));

        // The price matches but the currency is USD: the same alert a US account gets appears, and
        // the page stays on o-1's -1031 URL; waiting for purchaseInProgress to clear makes sure
        // the flow has ended.
        BillingClient.testListProduct("coin100", 100_000_000L, "USD");
        navigate(coinPage, "ngcore:///iab_purchase?order_id=o-2&product_id=coin100&unit_price=100");
        await(() -> alert() != null && !BillingManager.getInstance().purchaseInProgress);
        assertEquals("海外購入できません", shadowOf(alert()).getTitle());
        assertTrue(loaded(coinPage).endsWith("iab_error_code=-1031"));

        // With JPY restored and a payment queued, o-3 reaches the done page, so a failed purchase
        // does not block the next one.
        BillingClient.testListProduct("coin100", 100_000_000L, "JPY");
        BillingClient.testPayNextPurchase("coin100");
        navigate(coinPage, "ngcore:///iab_purchase?order_id=o-3&product_id=coin100&unit_price=100");
        await(() -> loaded(coinPage).endsWith("/_vc_iab_done"));
    }

    @Test
    public void orphanReceiptIsSentAndConsumedBeforeTheBankUi() throws Exception {
        // An owned, unconsumed coin100 purchase is left in the client, so the bank UI first asks
        // to resend it instead of opening the page.
        BillingClient.testOwnPurchase(game.getPackageName(), "coin100");
        Service.showBankUi(null);
        await(() -> alert() != null);
        AlertDialog resend = alert();
        assertEquals("注文データ再送", shadowOf(resend).getTitle());

        // Confirming sends the receipt; the server grants it, the purchase is consumed, and the
        // dashboard then opens on the done URL.
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("https://localhost:18443/_vc_iab_done", dashboardUrl());
        assertEquals(List.of(), BillingClient.testOwnedPurchases());
        assertEquals(1, BillingServer.granted.size());
    }

    @Test
    public void orphanTheServerGrantedBeforeIsConsumedAndShownAsProcessed() throws Exception {
        // The purchase's orderId is read from its JSON and entered as already granted, so the
        // resend counts as a repeat: the dashboard opens with ErrProcessedCoin, and the purchase
        // is still consumed.
        String order = new JSONObject(BillingClient.testOwnPurchase(game.getPackageName(), "coin100").getOriginalJson()).getString("orderId");
        BillingServer.granted.put(order, "1001 coin100");
        Service.showBankUi(null);
        await(() -> alert() != null);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("https://localhost:18443/_vc_iab_err?Err=1&ErrProcessedCoin=1&app_id=12019103", dashboardUrl());
        assertEquals(List.of(), BillingClient.testOwnedPurchases());
    }

    private String dashboardUrl() {
        // Consumes the next started intent and reads its default_url extra; each caller first
        // waits for a started activity.
        return shadowOf(game).getNextStartedActivity().getStringExtra("default_url");
    }

    @Test
    public void bankUiOpensTheCoinPageOnlyForAJapaneseAccount() throws Exception {
        // A JP account gets the coin page at location=500; after the country switches to US, the
        // alert appears and no activity is started.
        Service.showBankUi(null);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("https://localhost:18443/_vc_iab_t?app_id=12019103&location=500", dashboardUrl());

        BillingClient.testSetCountry("US");
        Service.showBankUi(null);
        await(() -> alert() != null);
        assertEquals("海外購入できません", shadowOf(alert()).getTitle());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aSecondBankUiTapLeavesNoObserverBehind() throws Exception {
        // Two taps in a row lead to both a dashboard and an alert; once the alert is confirmed and
        // the looper drained, purchaseNotifier must have no observers left.
        Service.showBankUi(null);
        Service.showBankUi(null);
        await(() -> shadowOf(game).peekNextStartedActivity() != null && alert() != null);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, BillingManager.getInstance().purchaseNotifier.countObservers());
    }

    @Test
    public void purchaseStagesReachTheTraceLog() throws Exception {
        RalnevanDashboardActivity coinPage = openBankUi();
        // No payment is queued, so o-9 fails at launch; each round copies the shared trace log
        // under its lock until o-9's finished stage appears.
        navigate(coinPage, "ngcore:///iab_purchase?order_id=o-9&product_id=coin100&unit_price=100");
        List<JSONObject> log = new ArrayList<>();
        await(() -> {
            synchronized (BillingServer.traceLog) {
                log.clear();
                log.addAll(BillingServer.traceLog);
            }
            return log.stream().anyMatch(r -> r.optString("stage").equals("9_IAB_FINISHED") && r.optString("order_id").equals("o-9"));
        });
        List<String> stages = log.stream().filter(r -> r.optString("order_id").equals("o-9"))
                .map(r -> r.optString("stage")).collect(Collectors.toList());
        assertEquals(List.of("1_IAB_START", "2_QUERY_PRODUCT_DETAILS", "2_1_QUERY_PRODUCT_DETAILS_RESPONSE",
                "2_6_QUERY_PRODUCT_DETAILS_SUCCEED", "3_LAUNCH_BILLING_FLOW", "3_1_LAUNCH_BILLING_FLOW_RESPONSE",
                "3_4_LAUNCH_BILLING_FLOW_FAILED", "9_IAB_FINISHED"), stages);
        // The latest record carries user 1001, the app id and code 6 as log_data, the same code as
        // the failed launch.
        JSONObject last = log.get(log.size() - 1);
        assertEquals("1001", last.getString("user_id"));
        assertEquals("12019103", last.getString("app_id"));
        assertEquals("6", last.getString("log_data"));
    }
}
