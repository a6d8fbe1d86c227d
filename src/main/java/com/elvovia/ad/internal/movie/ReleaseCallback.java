/*
 * Resets the player to the beginning. It zeroes the position, drops all queued work, returns to
 * state 1 and stops the clock. It stops the audio player if the audio machine is in normalized
 * states 2 to 7, releases the video decoder, cancels the cache loader and empties both buffers. A
 * throwable is reported as a release-failed error. prepare() is then always called, so the player
 * immediately begins loading again.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.PlayerStates;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.movie.partialcache.CacheLoader;
import com.elvovia.ad.internal.movie.partialcache.CancelRunnable;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioStateMachine;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;

public final class ReleaseCallback implements PartialCacheCallback {
    public final MoviePlayer player;

    public ReleaseCallback(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(Object result) {
        PartialCacheState playerState = (PartialCacheState) result;
        try {
            playerState.positionMillis = 0;
            // remove all messages related to MoviePlayer in the work thread.
            player.workHandler.removeCallbacksAndMessages(null);
            // Must be 1 before prepare() below, because PrepareCallback accepts no other state.
            player.state = 1;
            player.timeKeeper.stop();
            AudioStateMachine audioStateMachine = player.audioStateMachine;
            // Only normalized states 2 to 7 pause and drop the audio player and return the machine
            // to 1; other states leave audio untouched.
            switch (PlayerStates.normalize(audioStateMachine.state)) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    playerState.audioPlayer.pause();
                    playerState.audioPlayer = null;
                    audioStateMachine.state = 1;
                    break;
                default:
                    break;
            }
            VideoDecoder videoDecoder = playerState.videoDecoder;
            // A null decoder means none exists, so there is nothing to release.
            if (videoDecoder != null) {
                videoDecoder.release();
                playerState.videoDecoder = null;
            }
            CacheLoader cacheLoader = player.cacheLoader;
            if (cacheLoader.handler != null) {
                cacheLoader.dispatch(new CancelRunnable(cacheLoader));
            }
            player.audioBuffer.clear();
            player.videoBuffer.clear();
        } catch (Throwable e) {
            player.reportError(
                 new ErrorInfo(
                     ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_RELEASE_FAILED,
                     null,
                     e,
                     null
                 )
             );
        }
        // Outside the try, so it runs after a failure too. It posts after the queue was emptied
        // above, so the new prepare is not removed.
        player.prepare();
    }
}
