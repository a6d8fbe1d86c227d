package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.CookieManager;

import com.ralnevan.android.social.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
