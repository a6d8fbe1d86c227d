/*
 * Checks what Dot's lifecycle does. Pausing saves persistent_ cookies to preferences and tells the
 * page it went to the background. Stopping lets the content proxy shut down after a delay, and
 * restarting runs it again. The background music plays a queued intro before the asked track, and
 * after resume plays the track asked for while paused.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obtarel.cproxy.CProxyManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Pause, resume, stop and restart of Dot reach cookies, the page's hooks, the content proxy and the background music. */
@RunWith(RobolectricTestRunner.class)
public class DotLifecycleTest {

    @Test
    public void lifecycleReachesCookiesPageHooksAndTheContentProxy() throws Exception {
        DotHost.startServers();
        ActivityController<Dot> controller = DotHost.launch();
        Dot dot = controller.get();
        // The persistent_ prefix marks the cookie as one to be saved.
        CookieManager.getInstance().setCookie("https://localhost:18443/dff", "persistent_pause=1; path=/");

        controller.pause();
        // The cookie is saved on pause alone, with no page command.
        assertEquals("1", dot.getSharedPreferences("cookies", Context.MODE_PRIVATE).getString("persistent_pause", null));
        // The page learns of the pause through a loaded URL naming androidApplicationBackground.
        assertTrue(shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl().contains("androidApplicationBackground"));

        controller.stop();
        assertTrue(CProxyManager.isRunning());
        // The proxy still runs right after stop; idling the main looper 301 seconds lets its
        // delayed shutdown run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertFalse(CProxyManager.isRunning());

        controller.restart().resume();
        assertTrue(CProxyManager.isRunning());
        // Restart and resume start the proxy again and tell the page through
        // androidApplicationForeground.
        assertTrue(shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl().contains("androidApplicationForeground"));
    }

    @Test
    public void backgroundMusicPlaysTheIntroAndWhatWasAskedForWhilePaused() throws Exception {
        DotHost.startServers();
        ActivityController<Dot> controller = DotHost.launch();
        Cocos2dxMusic music = Cocos2dxHelper.getBackgroundMusic();
        List<MediaPlayer> players = new ArrayList<>();
        // Every source gets a 60 s duration so players can prepare, and the create listener
        // records players in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String intro = File.createTempFile("intro", ".ogg", controller.get().getCacheDir()).getPath();
        String town = File.createTempFile("town", ".ogg", controller.get().getCacheDir()).getPath();
        String battle = File.createTempFile("battle", ".ogg", controller.get().getCacheDir()).getPath();

        // The queued intro gets player 0 and plays, while town gets player 1 and waits.
        music.addPlayMusiclist(intro);
        music.playBackgroundMusic(town, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(players.get(0)).isReallyPlaying());
        assertFalse(shadowOf(players.get(1)).isReallyPlaying());
        // 61 s is past the intro's 60 s, so it completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        music.stopBackgroundMusic(false);
        // Gives the stop time to release the players before the state is read.
        Thread.sleep(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // Cleared so the indexes count players from this second round.
        players.clear();
        music.playBackgroundMusic(town, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        // Asked for while paused, battle does not play until Dot resumes.
        music.playBackgroundMusic(battle, true, false);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume the town player is released and battle's player is playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(shadowOf(players.get(1)).isReallyPlaying());
    }
}
