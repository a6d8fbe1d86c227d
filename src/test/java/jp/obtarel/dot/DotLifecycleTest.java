package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;

import java.time.Duration;

import jp.obtarel.cproxy.CProxyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pause, resume, stop and restart of Dot reach cookies, the page's hooks and the content proxy. */
@RunWith(RobolectricTestRunner.class)
public class DotLifecycleTest {

    @Test
    public void lifecycleReachesCookiesPageHooksAndTheContentProxy() throws Exception {
        DotHost.startServers();
        ActivityController<Dot> controller = DotHost.launch();
        Dot dot = controller.get();
        CookieManager.getInstance().setCookie("https://localhost:18443/dff", "persistent_pause=1; path=/");

        controller.pause();
        assertEquals("1", dot.getSharedPreferences("cookies", Context.MODE_PRIVATE).getString("persistent_pause", null));
        assertTrue(shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl().contains("androidApplicationBackground"));

        controller.stop();
        assertTrue(CProxyManager.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertFalse(CProxyManager.isRunning());

        controller.restart().resume();
        assertTrue(CProxyManager.isRunning());
        assertTrue(shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl().contains("androidApplicationForeground"));
    }
}
