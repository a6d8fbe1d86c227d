/*
 * Moves playback to a new position, and acts only in state 9. It first loads buffers up to the
 * target plus stallLimitMillis, then takes one of three outcomes. A target past a track's end
 * completes playback (state 10). A buffer not yet reaching the target stalls playback (state 11)
 * and may arm a stall timeout. Otherwise the position is set and the audio and video parts are
 * sought to it.
 */
package com.elvovia.ad.internal.movie;

import android.os.SystemClock;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioBuffer;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioStateMachine;
import com.elvovia.ad.internal.movie.partialcache.video.VideoBuffer;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.OnCompleteRunnable;
import com.elvovia.ad.internal.view.OnStallRunnable;

public final class SeekCallback implements PartialCacheCallback {
    public final MoviePlayer player;
    /**
     * Target position, in the same units as playerState.positionMillis.
     */
    public final long positionMillis;

    public SeekCallback(MoviePlayer player, long positionMillis) {
        this.player = player;
        this.positionMillis = positionMillis;
    }

    @Override
    public void onResult(Object result) {
        PartialCacheState playerState = (PartialCacheState) result;
        // seeking is handled only while playing; other states are ignored.
        if (player.state != 9) {
            return;
        }

        // The return value is not used; the buffer fields are checked directly below.
        player.loadBuffers(positionMillis + player.stallLimitMillis);
        AudioBuffer audioBuffer = player.audioBuffer;
        VideoBuffer videoBuffer = player.videoBuffer;
        // The end counts as reached only when a track has ended and the target lies past its
        // endMillis, and audio counts only while active. For example, video ended at 30000 with a
        // seek to 31000 completes playback.
        boolean audioEndReached = audioBuffer.active && audioBuffer.ended && positionMillis > audioBuffer.endMillis;
        boolean videoEndReached = videoBuffer.ended && positionMillis > videoBuffer.endMillis;
        if (audioEndReached || videoEndReached) {
            // the new position lies beyond the end of the movie.
            player.state = 10;

            player.timeKeeper.stop();
            player.audioStateMachine.update(playerState);
            player.videoStateMachine.update(playerState);
            MovieView movieView = player.movieView;
            movieView.handler.post(new OnCompleteRunnable(movieView));
            player.mainHandler.post(new PlaybackCompleteRunnable(player));
            return;
        }

        // && binds tighter than ||, so this holds when either buffer has not ended and still stops
        // short of the target. For example, video at endMillis 12000, not ended, with a target of
        // 15000 stalls.
        if (audioBuffer.active && !audioBuffer.ended && audioBuffer.endMillis < positionMillis
                || !videoBuffer.ended && videoBuffer.endMillis < positionMillis) {
            // not enough data is loaded for the new position.
            player.state = 11;
            // A timeout is armed only when adConfig.key is set and none is pending; the deadline
            // is the current uptime plus key.
            if (player.adConfig != null && player.adConfig.key != null && player.stallToken == null) {
                player.stallToken = new Object();
                long uptimeMillis = SystemClock.uptimeMillis();
                player.stallDeadline = player.adConfig.key + uptimeMillis;
                if (player.stallToken != null) {
                    // If the deadline has already passed, the error is reported at once. Otherwise
                    // the first check runs 500 ms later and is tagged with stallToken, so
                    // onLoadComplete or PauseCallback can cancel it.
                    if (SystemClock.uptimeMillis() > player.stallDeadline) {
                        player.reportError(
                            new ErrorInfo(
                                ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT,
                                null,
                                null,
                                null
                            )
                        );
                    } else {
                        player.workHandler.postAtTime(
                                new StallCheckRunnable(player),
                                player.stallToken,
                                SystemClock.uptimeMillis() + 500L);
                    }
                }
            }
            // The clock stops and both machines update whether or not a timeout was armed.
            player.timeKeeper.stop();
            player.audioStateMachine.update(playerState);
            player.videoStateMachine.update(playerState);
            MovieView movieView = player.movieView;
            movieView.handler.post(new OnStallRunnable(movieView));
            player.mainHandler.post(new PlaybackStallRunnable(player));
            return;
        }

        // The position changes only when the data for it is loaded.
        playerState.positionMillis = positionMillis;
        AudioStateMachine audioStateMachine = player.audioStateMachine;
        // The audio track is sought unless the audio machine is in raw state 1. The audio player
        // is sought only in raw state 6.
        if (audioStateMachine.state != 1) {
            playerState.audioTrack.seek(positionMillis);
        }
        if (audioStateMachine.state == 6) {
            playerState.audioPlayer.seek(positionMillis);
        }

        VideoDecoder videoDecoder = playerState.videoDecoder;
        // With no decoder, video is left as it is.
        if (videoDecoder == null) {
            return;
        }
        VideoBuffer videoTrack = playerState.videoTrack;
        // Taken before seeking, so it reflects the track's end as it was. The decoder is still
        // sought before it is released.
        boolean pastVideoEnd = videoTrack.ended && positionMillis > videoTrack.endMillis;
        videoDecoder.seek(positionMillis);
        playerState.videoTrack.seek(positionMillis);
        if (pastVideoEnd && playerState.videoDecoder != null) {
            playerState.videoDecoder.release();
            playerState.videoDecoder = null;
        }
    }
}
