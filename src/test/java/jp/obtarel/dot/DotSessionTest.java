/*
 * Tests the game session by sending the page's bridge commands to the shared DotWebViewClient.
 * They then idle the main looper or poll with DotHost.await until the expected state shows up in
 * the game WebView's last loaded URL, the cookie store or the servers' static maps. setUp starts
 * the servers and launches a Dot activity before each test, and tearDown clears the two GameServer
 * flags that individual tests set. loggedIn, press and sphybrid chain a full login, the payment
 * dialog's answer and the page's URL-scheme commands. sessionUser and lastTransaction read the
 * resulting server state back.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.CookieManager;

import app.dialog.WebDialogController;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.social.SdkHost;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.BankApi;
import standin.GameServer;
import standin.PlatformServer;
import standin.PushApi;
import standin.SocialApi;

import static com.ralnevan.android.jp.JPLoginControllerTest.browse;
import static com.ralnevan.android.jp.JPLoginControllerTest.navigate;

/** The game session after the platform login: handshake with the game server, then the page it was for. */
@RunWith(RobolectricTestRunner.class)
public class DotSessionTest {
    private Dot dot;

    @Before
    public void setUp() throws Exception {
        DotHost.startServers();
        dot = DotHost.launch().get();
    }

    @After
    public void tearDown() {
        // Only these two flags are reset here; the last two tests set them, and left true they
        // would send every later login down the denied-country or maintenance path.
        GameServer.maintenance = false;
        GameServer.deniedCountry = false;
    }

    private String loadedUrl() {
        // Robolectric only records the URL a WebView is told to load, so the tests compare URLs,
        // not page content.
        return shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pageLoginMakesTheSessionAndLoadsTheTarget() throws Exception {
        // The count is taken first because the sessions map keeps what earlier tests added; the
        // assertion then checks for exactly one new entry.
        int sessions = GameServer.sessions.size();
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanLogin{\"path\":\"page/home\"}");
        // Idling runs the work the command posted to the main looper before the SDK login is
        // completed for user 1001.
        shadowOf(Looper.getMainLooper()).idle();
        SdkHost.login("1001");

        // The expected URL is the game base plus the command's path value, page/home.
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/home".equals(loadedUrl())));
        assertEquals(sessions + 1, GameServer.sessions.size());
        assertTrue(CookieManager.getInstance().getCookie("https://localhost:18443/dff").contains("http_session_sid="));
    }

    @Test
    public void aCancelledLoginLeavesNoTimeoutAlertBehind() throws Exception {
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanLogin{\"path\":\"page/home\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // no session yet: the status check opens the login page, which the player closes
        JPLoginController login = (JPLoginController) LoginController.getInstance();
        // The second view of the login dialog (index 1) is taken through the page it was last
        // given, which by the comment above is the session check that finds no session.
        navigate(login.loginDialog.webViews[1].webViewClient, browse(shadowOf(login.loginDialog.getWebView(1)).getLastLoadedUrl(), null));
        assertTrue(DotHost.await(() -> login.loginDialog.isShowing()));
        login.loginDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog showing right after the cancel is kept so the last assertion can prove that
        // nothing newer was opened once the watchdog's time had passed.
        Dialog shown = ShadowDialog.getLatestDialog();

        // past the login's five-minute watchdog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginUploadsThePushToken() throws Exception {
        loggedIn("1006");
        // Polled rather than asserted at once, since loggedIn only waits for the page load and not
        // for the token upload.
        assertTrue(DotHost.await(() -> PushApi.tokens.containsKey("1006")));
    }

    /** The game-server session the page carries (its http_session_sid cookie), as the user it stands for. */
    private static String sessionUser() {
        String cookies = CookieManager.getInstance().getCookie("https://localhost:18443/dff");
        // The regex keeps the cookie's value, e.g. "a=1; http_session_sid=abc; b=2" gives "abc",
        // which is then looked up as a session key.
        return GameServer.sessions.get(cookies.replaceAll(".*http_session_sid=([^;]*).*", "$1"));
    }

    @Test
    public void aSecondPlayerGetsItsOwnSession() throws Exception {
        loggedIn("1008");
        assertEquals("1008", sessionUser());
        // The logout opens a WebDialog; after its view is taken through its last page, the game
        // falls back to page/start.
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanLogout{}");
        shadowOf(Looper.getMainLooper()).idle();
        app.dialog.WebDialog dialog = WebDialogController.getInstance().dialog;
        navigate(dialog.webViewClient, browse(shadowOf(dialog.webView).getLastLoadedUrl(), null));
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/start".equals(loadedUrl())));

        // The second login must leave a cookie that maps to 1009, not the old session of 1008.
        loggedIn("1009");
        assertEquals("1009", sessionUser());
    }

    @Test
    public void easyLoginRegistersThePlayerAndStartsTheGame() throws Exception {
        // The empty nickname is answered in callback 60 with a failure and its reason.
        assertTrue(DotHost.answer("easylogin{\"nickname\":\"\",\"birthday\":\"2000-04-01\",\"gender\":2,\"callback\":60}", "callCallback(60,")
                .contains("callCallback(60, { \"success\":false,\"reason\":\"nickname is empty\"})"));

        // the SDK's login dialog gets the platform's page, which registers the player and logs it in
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("easylogin{\"nickname\":\"Hanako Sato\",\"birthday\":\"2000-04-01\",\"gender\":2,\"callback\":61}");
        shadowOf(Looper.getMainLooper()).idle();
        JPLoginController login = (JPLoginController) LoginController.getInstance();
        // This time the visible view (index 0) carries the platform's registration page, whereas
        // index 1 is used later for the session check.
        navigate(login.loginDialog.webViews[0].webViewClient, browse(shadowOf(login.loginDialog.getWebView(0)).getLastLoadedUrl(), null));
        // isNetworkEnable with its own callback 62 is only the command through which the script of
        // callback 61 is read back.
        String js = DotHost.answer("isNetworkEnable{\"callback\":62}", "callCallback(61,");
        // The group captures the numeric id the platform gave the new player.
        java.util.regex.Matcher user = java.util.regex.Pattern.compile("callCallback\\(61, \\{ \"success\":true,\"id\":\"(\\d+)\",\"nickname\":\"Hanako Sato\",\"grade\":2}\\)").matcher(js);
        assertTrue(js, user.find());
        String userId = user.group(1);
        // SocialApi holds both fields as strings, so the number 2 sent as gender reads back as
        // "2".
        assertEquals("2000-04-01", SocialApi.users.get(userId).getString("birthday"));
        assertEquals("2", SocialApi.users.get(userId).getString("gender"));

        // then the SDK's session check in its hidden view, and the game session of the new player
        navigate(login.loginDialog.webViews[1].webViewClient, browse(shadowOf(login.loginDialog.getWebView(1)).getLastLoadedUrl(), null));
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/start".equals(loadedUrl()) && userId.equals(sessionUser())));
    }

    /** The page's login of the user, with a balance of 500 and the sword (300) in the bank. */
    private void loggedIn(String user) throws Exception {
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanLogin{\"path\":\"page/home\"}");
        shadowOf(Looper.getMainLooper()).idle();
        SdkHost.login(user);
        // Balance and item are set only after the page has loaded. Every purchase test thus starts
        // at 500 and pays 300 for the sword, leaving 200.
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/home".equals(loadedUrl())));
        BankApi.balances.put(user, 500);
        BankApi.addItem("sword", "Sword", 300);
    }

    /** The user's answer in the platform's payment dialog. */
    private static void press(int button) throws Exception {
        // ProgressDialog extends AlertDialog, so a progress dialog showing while the transaction
        // is created is skipped until the real payment question is up.
        assertTrue(DotHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The page's sphybrid:// navigation, as its injected script makes it. */
    private static void sphybrid(String command) {
        android.webkit.WebView web = Dot.gameViewController.getWebView();
        assertTrue(Dot.gameViewController.getWebViewClient().shouldOverrideUrlLoading(web, "sphybrid:///" + command));
    }

    @Test
    public void purchaseGoesThroughTheGameServerAndThePlatformBank() throws Exception {
        loggedIn("1002");

        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("purchaseItem{\"create_transaction_path\":\"purchase/create\","
                + "\"close_transaction_path\":\"purchase/close\",\"billing_params\":\"sword\",\"method\":\"POST\",\"callback\":50}");
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(DotHost.answer("isNetworkEnable{\"callback\":51}", "callCallback(50,").contains("callCallback(50, {\"err\":null, \"resultString\":'{\"success\":true"));
        // 500 minus the sword's 300 leaves 200.
        assertEquals(200, (int) BankApi.balances.get("1002"));
        // getBalance gives the balance as a string, "200".
        assertTrue(DotHost.answer("getBalance{\"callback\":52}", "callCallback(52,").contains("{ \"success\":true,\"balance\":\"200\"}"));
        assertTrue(DotHost.answer("peopleGetCurrentUser{\"callback\":53}", "callCallback(53,").contains("id:\"1002\""));
    }

    @Test
    public void cancelledPurchaseAnswers10003AndCancelsTheTransaction() throws Exception {
        loggedIn("1003");
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("purchaseItem{\"create_transaction_path\":\"purchase/create\","
                + "\"close_transaction_path\":\"purchase/close\",\"billing_params\":\"sword\",\"method\":\"POST\",\"callback\":54}");
        // The negative button is the player's refusal of the payment.
        press(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(DotHost.answer("isNetworkEnable{\"callback\":55}", "callCallback(54,").contains("callCallback(54, {\"err\":{\"errorCode\":10003}"));
        // Awaited because the transaction's state can change after the page has its error answer.
        assertTrue(DotHost.await(() -> "canceled".equals(lastTransaction().optString("state"))));
        // The refused purchase leaves the balance of 500 as set by loggedIn.
        assertEquals(500, (int) BankApi.balances.get("1003"));
    }

    @Test
    public void sphybridPurchaseAndBalanceButton() throws Exception {
        loggedIn("1004");
        // billing_params carries the JSON string "sword" with its quotes, URI-encoded; cbid 0 is
        // the id the completion event below is dispatched with.
        sphybrid("purchase_item#create_transaction_path=purchase/create&close_transaction_path=purchase/close&billing_params="
                + android.net.Uri.encode("\"sword\"") + "&cbid=0");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DotHost.await(() -> String.valueOf(shadowOf(Dot.gameViewController.getWebView()).getLastEvaluatedJavascript())
                .contains("dispatchCompleteEvent(0,null,'null','{\"success\":true")));
        assertEquals("closed", lastTransaction().optString("state"));
        assertEquals(200, (int) BankApi.balances.get("1004"));

        sphybrid("show_balance_button#left=10&top=20&width=150&height=50");
        // The balance button is taken as the frame view's last child, the one show_balance_button
        // just added.
        JPBalanceButton button = (JPBalanceButton) Dot.gameViewController.getFrameView().getChildAt(Dot.gameViewController.getFrameView().getChildCount() - 1);
        // drawn once with "---", then again with the balance fetched (the test canvas keeps no text)
        assertTrue(DotHost.await(() -> shadowOf(button.getImage()).getDescription().split("ralnevan_coin_white").length == 3));
    }

    @Test
    public void balanceLabelShowsTheBalanceAfterTheClose() throws Exception {
        loggedIn("1007");
        // A copy-on-write list because the handler may add from another thread while the test
        // thread polls it.
        List<Integer> read = new CopyOnWriteArrayList<>();
        // The handler still answers with BankApi's result but records each balance read, so the
        // test can see when the label fetched 500 and later 200.
        PlatformServer.rpc("bankbalance.get", (params, user) -> {
            org.json.JSONObject balance = BankApi.call("bankbalance.get", params, user);
            read.add(balance.getInt("balance"));
            return balance;
        });
        try {
            DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("showBalanceLabel{\"left\":10,\"top\":20,\"width\":150,\"height\":50,"
                    + "\"alpha\":1,\"red\":255,\"green\":255,\"blue\":255,\"align\":\"left\"}");
            assertTrue(DotHost.await(() -> read.contains(500)));
            DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("purchaseItem{\"create_transaction_path\":\"purchase/create\","
                    + "\"close_transaction_path\":\"purchase/close\",\"billing_params\":\"sword\",\"method\":\"POST\",\"callback\":56}");
            press(DialogInterface.BUTTON_POSITIVE);
            // the label is drawn again from the balance the bank holds once the transaction is closed
            assertTrue(DotHost.await(() -> read.contains(200)));
        } finally {
            // BankApi.install runs in finally after the handler was replaced here, whether or not
            // the assertions passed.
            BankApi.install();
        }
    }

    private static org.json.JSONObject lastTransaction() {
        // reduce((a, b) -> b) keeps the last value in the map's iteration order; an empty map
        // throws.
        return BankApi.transactions.values().stream().reduce((a, b) -> b).orElseThrow();
    }

    @Test
    public void countryDeniedShowsItsAlert() throws Exception {
        GameServer.deniedCountry = true;
        // easylogin is sent with only a path, without the registration fields.
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("easylogin{\"path\":\"page/home\"}");
        assertTrue(DotHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Not available".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
    }

    @Test
    public void maintenanceBootsWithoutThePlatform() throws Exception {
        GameServer.maintenance = true;
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("easylogin{\"path\":\"page/home\"}");
        // Under maintenance the game still reaches page/start.
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/start".equals(loadedUrl())));
    }
}
