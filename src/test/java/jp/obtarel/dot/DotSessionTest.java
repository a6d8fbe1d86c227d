package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.CookieManager;

import com.ralnevan.android.social.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.BankApi;
import standin.GameServer;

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
        GameServer.maintenance = false;
        GameServer.deniedCountry = false;
    }

    private String loadedUrl() {
        return shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pageLoginMakesTheSessionAndLoadsTheTarget() throws Exception {
        int sessions = GameServer.sessions.size();
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanLogin{\"path\":\"page/home\"}");
        shadowOf(Looper.getMainLooper()).idle();
        SdkHost.login("1001");

        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/home".equals(loadedUrl())));
        assertEquals(sessions + 1, GameServer.sessions.size());
        assertTrue(CookieManager.getInstance().getCookie("https://localhost:18443/dff").contains("http_session_sid="));
    }

    @Test
    public void purchaseGoesThroughTheGameServerAndThePlatformBank() throws Exception {
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("ralnevanLogin{\"path\":\"page/home\"}");
        shadowOf(Looper.getMainLooper()).idle();
        SdkHost.login("1002");
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/home".equals(loadedUrl())));
        BankApi.balances.put("1002", 500);
        BankApi.addItem("sword", "Sword", 300);

        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("purchaseItem{\"create_transaction_path\":\"purchase/create\","
                + "\"close_transaction_path\":\"purchase/close\",\"billing_params\":\"sword\",\"method\":\"POST\",\"callback\":50}");
        // the user confirms the platform's payment dialog
        assertTrue(DotHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(DotHost.answer("isNetworkEnable{\"callback\":51}", "callCallback(50,").contains("callCallback(50, {\"err\":null, \"resultString\":'{\"success\":true"));
        assertEquals(200, (int) BankApi.balances.get("1002"));
        assertTrue(DotHost.answer("getBalance{\"callback\":52}", "callCallback(52,").contains("{ \"success\":true,\"balance\":\"200\"}"));
        assertTrue(DotHost.answer("peopleGetCurrentUser{\"callback\":53}", "callCallback(53,").contains("id:\"1002\""));
    }

    @Test
    public void countryDeniedShowsItsAlert() throws Exception {
        GameServer.deniedCountry = true;
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("easylogin{\"path\":\"page/home\"}");
        assertTrue(DotHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Not available".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
    }

    @Test
    public void maintenanceBootsWithoutThePlatform() throws Exception {
        GameServer.maintenance = true;
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("easylogin{\"path\":\"page/home\"}");
        assertTrue(DotHost.await(() -> "https://localhost:18443/dff/page/start".equals(loadedUrl())));
    }
}
