/*
 * Launches Dot through DotHost.start once the servers are up, then checks the state right after
 * creation. At that point the splash view sits in rootView, the boot mode is set, the platform
 * proxy is initialized and the game WebView has been given page/start. Only after postCreate,
 * resume and visible does the test send showGameView, and it waits until the splash view has been
 * removed from its parent.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralnevan.android.sphybrid.AppConfig;

import jp.obtarel.platform.PlatformProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: Dot from its launcher intent boots the game and the page's showGameView ends the splash. */
@RunWith(RobolectricTestRunner.class)
public class DotStartTest {

    @Test
    public void launcherIntentBootsToTheStartPage() throws Exception {
        DotHost.startServers();
        ActivityController<Dot> controller = DotHost.start();
        Dot dot = controller.get();

        assertSame(dot.rootView, dot.gameSplash.getView().getParent());
        assertEquals("production_dot_aws", AppConfig.getBootMode());
        assertTrue(PlatformProxy.isInitialized());
        assertEquals("https://localhost:18443/dff/page/start",
                shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl());
        controller.postCreate(null).resume().visible();

        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("showGameView{}");
        assertTrue(DotHost.await(() -> dot.gameSplash.getView().getParent() == null));
    }
}
