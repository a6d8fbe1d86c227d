package jp.obtarel.dot;

import android.view.ViewGroup;

import com.obtarel.deal.Audio;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.utils.ScreenUtils;
import com.ralnevan.android.sphybrid.widgets.WGFAbsoluteLayout;

import jp.obtarel.cproxy.CProxyManager;
import jp.obtarel.platform.PlatformProxy;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Boots the game inside Dot: the engine's GL view, the game frame with its WebView and bridge, the
 * content proxy and the platform SDK; then either the client logs in first (startLoginFromClient)
 * or the start page is loaded and the page asks for the login. Also forwards lifecycle to the
 * engine and to the DeAL audio library.
 */
public class DotBootController {
    /** pid of the process whose Dot runs; used by Dot to spot a second instance. */
    public static int dotProcessID = 0;
    /** true while a duplicate Dot is being closed, so its onDestroy keeps the game alive. */
    public static boolean dualBootProtectionFlag = false;

    private static final double ANIMATION_INTERVAL = 1.0 / 60;
    private static final String CPROXY_PORT = "18080";

    private static TranslucentGLSurfaceView glView;

    /**
     * The design canvas of the screen's aspect ratio (320 wide) scaled to fit the screen and
     * centred.
     */
    public static Dot.AutofitFrame getAutofitFrame() {
        ScreenUtils.AspectRatio ratio = ScreenUtils.getAspectRatio();
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        Dot.AutofitFrame frame = new Dot.AutofitFrame();
        frame.viewScale = Math.min((float) screenWidth / ratio.designWidth, (float) screenHeight / ratio.designHeight);
        int width = (int) (ratio.designWidth * frame.viewScale);
        int height = (int) (ratio.designHeight * frame.viewScale);
        frame.viewRect.setFrame((screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
        return frame;
    }

    public static ViewGroup.LayoutParams createAutofitLayoutParams(Dot.AutofitFrame frame) {
        return new WGFAbsoluteLayout.LayoutParams(frame.viewRect.left, frame.viewRect.top, frame.viewRect.width, frame.viewRect.height);
    }

    public static void bootGame(Dot dot) {
        Cocos2dxHelper.init(dot);
        Audio.SetActivity(dot, true);

        glView = new TranslucentGLSurfaceView(dot);
        glView.setCocos2dxRenderer(new Cocos2dxRenderer());
        dot.rootView.addView(glView, 0);

        Dot.gameViewController = new com.ralnevan.android.sphybrid.GameViewController(dot, getAutofitFrame());
        dot.rootView.addView(Dot.gameViewController.getFrameView(), 1);

        VideoViewController videoViewController = new VideoViewController(dot, dot.rootView);
        TwitterBridge twitterBridge = new TwitterBridge(dot);
        DotWebViewClient webViewClient = new DotWebViewClient(dot, Dot.gameViewController,
                Dot.gameViewController.getWebView(), glView, videoViewController, twitterBridge);
        Dot.gameViewController.getWebViewClient().setDecorator(webViewClient);
        PlatformProxyUtil.mWebViewClient = webViewClient;

        CProxyManager.initialize(dot, "127.0.0.1", CPROXY_PORT, AppConfig.getApiProtocol().equals("https"),
                AppConfig.getGameServerDomain(), "", "", AppConfig.getClientContentDirectoryPath(), "");
        CProxyManager.start();
        Dot.setContentDirectoryPath();
        PersistentCookie.loadCookies();

        PlatformProxy.initialize(dot);

        if (AppConfig.canStartLoginFromClient()) {
            DotLoginSession.tryLogin(dot, AppConfig.getStartPageURL());
        } else {
            Dot.gameViewController.loadURL(AppConfig.getStartPageURL());
        }
    }

    /** The game server is in maintenance (HTTP 503): the start page is shown without a login. */
    public static void bootGameWithoutRalnevan(Dot dot) {
        if (Dot.gameViewController != null) {
            Dot.gameViewController.loadURL(AppConfig.getStartPageURL());
        }
    }

    public static void setAnimationInterval() {
        Cocos2dxRenderer.setAnimationInterval(ANIMATION_INTERVAL);
    }

    /** Dot calls this on resume when the screen is unlocked; after an unlock it forces it. */
    public static void resumeCocos2dx() {
        forceResumeCocos2dx();
    }

    public static void forceResumeCocos2dx() {
        if (glView != null) {
            glView.onResume();
        }
        if (Cocos2dxHelper.getBackgroundMusic() != null) {
            Cocos2dxHelper.getBackgroundMusic().resumeBackgroundMusic();
        }
    }

    public static void onPause() {
        if (glView != null) {
            glView.onPause();
            Audio.SetRenderingPauseState(true);
        }
        if (Cocos2dxHelper.getBackgroundMusic() != null) {
            Cocos2dxHelper.getBackgroundMusic().pauseBackgroundMusic();
        }
    }

    public static void onResume() {
        if (glView != null) {
            Audio.SetRenderingPauseState(false);
        }
    }

    public static void onDestroy() {
        if (Cocos2dxHelper.getBackgroundMusic() != null) {
            Cocos2dxHelper.getBackgroundMusic().end();
        }
        glView = null;
    }

    public static boolean isTutorialDone() {
        return PersistentCookie.getValueInOurDomain(AppConfig.getCookieNameOfTutorialEnd()) != null;
    }

    public static void runOnGLThread(Runnable runnable) {
        if (glView != null) {
            glView.queueEvent(runnable);
        }
    }
}
