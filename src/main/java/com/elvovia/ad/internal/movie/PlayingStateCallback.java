/*
 * Handles a callback that advances the player's start-up. State 4 updates the video machine,
 * becomes 5 and notifies the view and the main thread that playback is ready. State 7 becomes 8
 * and steps the audio state machine from its normalized state. From 0 it goes to 2 and queues a
 * ReadyStateCallback. From 2 it goes to 4 and starts audio playback with the clock anchored to the
 * audio position. From 6 it goes to 8 and queues a ReadyStateCallback.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.PlayerStates;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.TimeKeeper;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioStateMachine;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.OnReadyRunnable;

public final class PlayingStateCallback implements PartialCacheCallback {
    public final MoviePlayer player;

    public PlayingStateCallback(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(Object result) {
        PartialCacheState playerState = (PartialCacheState) result;
        if (player.state == 4) {
            // The video machine is updated while the player is still in state 4, before it becomes
            // 5.
            player.videoStateMachine.update(playerState);
            player.state = 5;
            MovieView movieView = player.movieView;
            movieView.handler.post(new OnReadyRunnable(movieView));
            player.mainHandler.post(new PlaybackReadyRunnable(player));
        } else if (player.state == 7) {
            // Set before the audio steps, because a queued ReadyStateCallback only acts when it
            // finds state 8.
            player.state = 8;

            AudioStateMachine stateMachine = player.audioStateMachine;
            int state = PlayerStates.normalize(stateMachine.state);
            if (state == 0) {
                stateMachine.state = 2;
                MoviePlayer owner = stateMachine.player;
                // Posted instead of run directly, so ReadyStateCallback runs after this callback
                // returns.
                owner.workHandler.post(
                    new CommandRunnable(owner, new ReadyStateCallback(owner))
                );
            } else if (state == 2) {
                stateMachine.state = 4;
                // The clock is anchored to the audio track's position for the current playerState
                // position, with its offset cleared, before audio playback starts.
                long audioPositionMillis = playerState.audioTrack.positionFor(playerState.positionMillis);
                TimeKeeper timeKeeper = stateMachine.player.timeKeeper;
                timeKeeper.running = true;
                timeKeeper.baseMillis = audioPositionMillis;
                timeKeeper.offsetMillis = 0L;
                timeKeeper.updated = true;
                playerState.audioPlayer.play();
            } else if (state == 6) {
                stateMachine.state = 8;
                MoviePlayer owner = stateMachine.player;
                owner.workHandler.post(
                    new CommandRunnable(owner, new ReadyStateCallback(owner))
                );
            }
        }
    }
}
