/*
 * Drives playback of a partly cached movie from one integer state field. Each public command
 * (prepare, start, pause, stopPlayback, setMuted) is wrapped in a CommandRunnable and posted to
 * the work handler, so the callbacks that change state run one at a time on the work looper.
 * Surface callbacks from SurfaceController arrive on that same handler. Chunks come from
 * CacheLoader into the audio and video buffers through loadBuffers, and onLoadComplete leaves the
 * waiting states 11 and 12 once the buffers cover the position plus stallLimitMillis. View
 * notifications go through movieView.handler, and playback events go through the main-looper
 * handler.
 */
package com.elvovia.ad.internal.movie;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.elvovia.ad.PlayerStates;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.ad.Expiry;
import com.elvovia.ad.internal.ad.TimeRange;
import com.elvovia.ad.internal.cache.AdCache;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.movcache.MovCacheClient;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.movie.partialcache.CacheChunk;
import com.elvovia.ad.internal.movie.partialcache.CacheLoader;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.TimeKeeper;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioBuffer;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioStateMachine;
import com.elvovia.ad.internal.movie.partialcache.video.VideoBuffer;
import com.elvovia.ad.internal.movie.partialcache.video.VideoStateMachine;
import com.elvovia.ad.internal.view.AdViewHost;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.OnBufferOutRunnable;
import com.elvovia.ad.internal.view.OnPauseRunnable;
import com.elvovia.ad.internal.view.OnSetupRunnable;

public final class MoviePlayer implements PlayerControls, PlaybackListener {
    public final AdViewHost viewContainer;
    /**
     * Added to a target position before loadBuffers is called, so the buffers must reach that far
     * past the position before loading counts as complete.
     */
    public final long stallLimitMillis;
    public final Expiry adConfig;
    public final MovieView movieView;
    public final SurfaceController surfaceHolder;
    public final AudioStateMachine audioStateMachine;
    public final VideoStateMachine videoStateMachine;
    /**
     * Carries every command, surface callback and stall check, so state and the buffers are only
     * changed on its looper's thread.
     */
    public final Handler workHandler;
    /**
     * Bound to the main looper; all Playback*Runnable notifications are posted here.
     */
    public final Handler mainHandler;
    public final CacheLoader cacheLoader;
    /**
     * This same object is passed to every callback by CommandRunnable and ErrorReportRunnable.
     */
    public final PartialCacheState playerState;
    public final TimeKeeper timeKeeper;

    // The followings are variables related to state management of this MoviePlayer.

    public final AudioBuffer audioBuffer;
    /**
     * Both buffers are filled only by loadBuffers and emptied by ReleaseCallback. Audio is loaded
     * only while audioBuffer.active is set; video is always loaded.
     */
    public final VideoBuffer videoBuffer;

    // current player state; 1 until prepare() runs.
    public int state;

    // information for the stall timeout.

    // a token used to specify the stall timeout.
    public Object stallToken;
    // the stall timeout deadline (in uptimeMillis()).
    public long stallDeadline;

    public MoviePlayer(
            AdViewHost viewContainer,
            AdCache cache,
            AdContext adContext,
            MovCacheClient cacheClient,
            MovieView movieView,
            TextureView textureView,
            Looper looper,
            Logger logger) {
        System.identityHashCode(this);
        this.mainHandler = new Handler(Looper.getMainLooper());

        // PrepareCallback accepts only state 1 and reports any other state as unexpected.
        this.state = 1;

        // A null token means no stall timeout is pending; StartCallback and SeekCallback arm a new
        // one only while it is null.
        this.stallToken = null;

        this.workHandler = new Handler(looper);
        this.viewContainer = viewContainer;
        {
            TimeRange movieInfo = adContext.ad.movieInfo;
            // This is the load-ahead added to positions. For example, start 2 gives 2000,
            // and without movie info 2000000 is used.
            this.stallLimitMillis =
                    movieInfo == null ?
                            2000000L :
                            movieInfo.start * 1000L;
        }
        this.adConfig = adContext.ad.expiry;
        this.movieView = movieView;
        // View setup is posted to the view's own handler instead of being run on the constructing
        // thread.
        movieView.handler.post(new OnSetupRunnable(movieView));
        this.surfaceHolder = new SurfaceController(textureView, logger);
        // The listener is registered under the controller's lock, and its handler is the work
        // handler, so onSetSurface runs on the same thread as the commands.
        synchronized (this.surfaceHolder.lock) {
            this.surfaceHolder.released = false;
            this.surfaceHolder.listener = this;
            this.surfaceHolder.listenerHandler = this.workHandler;
        }
        this.cacheLoader = new CacheLoader(logger, cache, adContext, cacheClient, this, looper);
        this.timeKeeper = new TimeKeeper(this);

        // create data structures for the new audio/video buffers.
        {
            this.audioBuffer = new AudioBuffer();
            this.videoBuffer = new VideoBuffer();
        }

        this.playerState = new PartialCacheState(audioBuffer, videoBuffer);

        // create the audio/video state machines.
        this.audioStateMachine =
            new AudioStateMachine(workHandler.getLooper(), playerState, this);
        // Both state machines run on the work looper and call back into this player.
        this.videoStateMachine =
            new VideoStateMachine(workHandler.getLooper(), playerState, this);
    }

    /**
     * Tries to load enough data past the current position and, only if both buffers succeed,
     * cancels any pending stall checks by their token. Waiting state 11 becomes 6 with rendering
     * restarted, and 12 becomes 5; both notify the view and the main thread. For example, with
     * positionMillis 3000 and a stallLimitMillis of 2000, the buffers must reach 5000. The token
     * is cleared even when the state is neither 11 nor 12.
     */
    public static void onLoadComplete(
            MoviePlayer player,
            PartialCacheState playerState) {
        if (player.loadBuffers(playerState.positionMillis + player.stallLimitMillis)) {
            if (player.stallToken != null) {
                player.workHandler.removeCallbacksAndMessages(player.stallToken);
                player.stallToken = null;
            }
            if (player.state == 11) {
                player.state = 6;
                player.surfaceHolder.startRendering();
                player.movieView.handler.post(new OnBufferOutRunnable(player.movieView));
                player.mainHandler.post(new PlaybackBufferedRunnable(player));
            } else if (player.state == 12) {
                player.state = 5;
                player.movieView.handler.post(new OnBufferOutRunnable(player.movieView));
                player.mainHandler.post(new PlaybackBufferedRunnable(player));
            }
        }
    }

    /**
     * Only queues the work; the transition happens later on the work thread.
     */
    @Override
    public void prepare() {
        workHandler.post(
            new CommandRunnable(
                this,
                new PrepareCallback(this)
            )
        );
    }

    // This method can be called to clear the state.
    // So this method should consider a case where the player is not playing.
    @Override
    public void stopPlayback() {
        // ReleaseCallback ends by calling prepare(), so a stop leaves the player at position 0 and
        // loading again.
        workHandler.post(
            new CommandRunnable(
                this,
                new ReleaseCallback(this)
            )
        );
    }

    /**
     * Starts the playback in this MoviePlayer from the current position.
     */
    @Override
    public void start() {
        workHandler.post(
            new CommandRunnable(
                this,
                new StartCallback(this)
            )
        );
    }

    @Override
    public void pause() {
        workHandler.post(
            new CommandRunnable(this, new PauseCallback(this))
        );
    }

    /**
     * Posted at the front of the queue so the error is handled before commands already queued.
     */
    public void reportError(ErrorInfo errorInfo) {
        SdkInfo sdkInfo = new SdkInfo(this, errorInfo);
        workHandler.postAtFrontOfQueue(
                new ErrorReportRunnable(this, sdkInfo)
        );
    }

    @Override
    public void setMuted(boolean muted) {
        workHandler.post(
            new CommandRunnable(
                this,
                new SetMutedCallback(this, muted)
            )
        );
    }

    @Override
    public void release() {
    }

    /**
     * This method is asynchronously called by SurfaceController.
     */
    @Override
    public void onSetSurface(Surface surface) {
        // The surface is used only in states 3 and 6. Each of them resets the video track, gives
        // the decoder the surface at the current position, and moves on by one (3→4, 6→7). In any
        // other state the surface is ignored.
        if (state == 3) {
            playerState.videoTrack.reset();
            playerState.videoDecoder.setSurface(surface, playerState.positionMillis);
            state = 4;
        } else if (state == 6) {
            playerState.videoTrack.reset();
            playerState.videoDecoder.setSurface(surface, playerState.positionMillis);
            state = 7;
        }
    }

    @Override
    public void onBufferReady() {
        // normalize maps the raw state to a canonical value. Canonical 3 stays 3. Canonical 6, 7
        // and 8 fall back to 6, which stops the clock, pauses the view and updates the audio
        // machine. Every other value returns without touching the video machine.
        int canonicalState = PlayerStates.normalize(state);
        if (canonicalState == 3) {
            state = 3;
        } else if (canonicalState == 6 || canonicalState == 7 || canonicalState == 8) {
            state = 6;
            timeKeeper.stop();
            movieView.handler.post(new OnPauseRunnable(movieView));
            audioStateMachine.update(playerState);
        } else {
            return;
        }
        videoStateMachine.update(playerState);
    }

    @Override
    public int getCurrentPositionMillis() {
        // Divides positionMillis by 1000 and truncates to int; for example, 7500999 gives 7500.
        return (int)(playerState.positionMillis / 1000);
    }

    /**
     * Pulls chunks from cacheLoader until a buffer's endMillis reaches positionMillis or its track
     * has ended. An inactive audio buffer counts as loaded. The method returns false if either
     * loop stopped because no chunk was available.
     */
    public boolean loadBuffers(long positionMillis) {
        // load audio chunks.
        boolean audioLoaded = true;
        while (this.audioBuffer.active && !this.audioBuffer.ended && this.audioBuffer.endMillis < positionMillis) {
            CacheChunk chunk = cacheLoader.nextAudioChunk();
            // A null chunk means the data is not available yet; loading stops and this track
            // counts as not loaded.
            if (chunk == null) {
                audioLoaded = false;
                break;
            }
            this.audioBuffer.append(chunk);
        }
        // load video chunks.
        boolean videoLoaded = true;
        while (!this.videoBuffer.ended && this.videoBuffer.endMillis < positionMillis) {
            CacheChunk chunk = cacheLoader.nextVideoChunk();
            if (chunk == null) {
                videoLoaded = false;
                break;
            }
            this.videoBuffer.append(chunk);
        }
        return audioLoaded && videoLoaded;
    }
}
