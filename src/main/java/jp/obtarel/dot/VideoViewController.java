/*
 * Plays one video at a time over the game in a full-size SurfaceView added to the parent.
 * playFromWebView prepares a MediaPlayer, seeks, adds the surface and starts playback; the surface
 * callbacks attach and detach the display as the surface comes and goes. The state field tracks
 * PLAYING, PAUSED and STOPPED for the pause and replay calls. onCompletion clears onEnd before
 * stopping, so the page's end handler runs at most once per video.
 */
package jp.obtarel.dot;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Full-screen video over the game, played for the page from the app's assets or from a file of
 * the content cache. The page is answered when the video ends (or cannot be played); stop ends it
 * without an answer.
 */
public class VideoViewController implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    public enum State {
        STOPPED, PLAYING, PAUSED
    }

    private final Dot activity;
    private final ViewGroup parent;
    private SurfaceView surfaceView;
    private MediaPlayer player;
    private State state = State.STOPPED;
    /**
     * Kept here so a volume set while nothing is playing applies to the next player.
     */
    private float volume = 1.0f;
    /**
     * Runs when playback ends or fails, then is cleared by onCompletion.
     */
    private Runnable onEnd;

    public VideoViewController(Dot activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public State getVideoState() {
        return state;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** path is an asset path, or with fromCache a file path; position is the start in ms. */
    public void playFromWebView(String path, boolean fromCache, int position, Runnable onEnd) {
        // Any current video is stopped first, and its onEnd is replaced without being run.
        stop();
        this.onEnd = onEnd;
        player = new MediaPlayer();
        try {
            if (fromCache) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor afd = activity.getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            }
            player.setVolume(volume, volume);
            player.setOnCompletionListener(this);
            // prepare blocks until the player is ready, so the seekTo and start that follow see a
            // prepared player.
            player.prepare();
            player.seekTo(position);
        } catch (Exception e) {
            DotCrittercism.Log.w("VideoViewController", "cannot play " + path + ": " + e);
            // A failure goes through onCompletion, which releases the player and runs onEnd, so
            // the page still gets its answer; no surface has been added at this point.
            onCompletion(player);
            return;
        }
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(this);
        parent.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Playback starts before the surface exists; surfaceCreated attaches the display once it
        // does.
        player.start();
        state = State.PLAYING;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceView != null) {
            parent.removeView(surfaceView);
            surfaceView = null;
        }
        state = State.STOPPED;
    }

    public void pauseFromWebview() {
        // The state check also means player is non-null here, because stop sets STOPPED whenever
        // it releases the player.
        if (state == State.PLAYING) {
            player.pause();
            state = State.PAUSED;
        }
    }

    public void replayFromWebview() {
        if (state == State.PAUSED) {
            player.start();
            state = State.PLAYING;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // onEnd is cleared before stop and before it runs, so a nested call cannot run it twice.
        Runnable end = onEnd;
        onEnd = null;
        stop();
        if (end != null) {
            end.run();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
