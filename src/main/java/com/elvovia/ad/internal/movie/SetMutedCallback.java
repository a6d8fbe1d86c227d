/*
 * Applies a mute setting on the work thread. It is ignored in state 13 or when the flag is
 * unchanged. Otherwise it stores the flag and steps the audio state machine from its normalized
 * state. Muting turns 6 into 3, and 7 into 5 with audio playback started on a freshly anchored
 * clock. Unmuting turns 2 into 7 and turns 3, 4 and 5 into 8, pausing the audio player each time.
 * From 3 and 4 it also stops the clock, and from 3 it also queues a ReadyStateCallback.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.PlayerStates;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.TimeKeeper;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioStateMachine;

public final class SetMutedCallback implements PartialCacheCallback {
    public final MoviePlayer player;
    public final boolean muted;

    public SetMutedCallback(MoviePlayer player, boolean muted) {
        this.player = player;
        this.muted = muted;
    }

    @Override
    public void onResult(Object result) {
        PartialCacheState playerState = (PartialCacheState) result;
        AudioStateMachine stateMachine;

        if (player.state == 13) {
            return;
        }
        // Repeated requests with the same value return here and change nothing.
        if (playerState.muted == muted) {
            return;
        }

        // The flag is stored even when no audio state matches below.
        playerState.muted = muted;
        if (muted) {
            stateMachine = player.audioStateMachine;
            int state = PlayerStates.normalize(stateMachine.state);
            if (state == 6) {
                stateMachine.state = 3;
            } else if (state == 7) {
                stateMachine.state = 5;

                // The clock is anchored to the audio track's position for the current playerState
                // position, with its offset cleared, before audio playback starts.
                long audioPositionMillis = playerState.audioTrack.positionFor(playerState.positionMillis);
                TimeKeeper timeKeeper = stateMachine.player.timeKeeper;
                timeKeeper.running = true;
                timeKeeper.baseMillis = audioPositionMillis;
                timeKeeper.offsetMillis = 0L;
                timeKeeper.updated = true;
                playerState.audioPlayer.play();
            }
        } else {
            stateMachine = player.audioStateMachine;
            int state = PlayerStates.normalize(stateMachine.state);
            if (state == 2) {
                stateMachine.state = 7;
            } else if (state == 3) {
                stateMachine.state = 8;
                stateMachine.player.timeKeeper.running = false;
                playerState.audioPlayer.pause();
                // The queued ReadyStateCallback acts only if the player is in state 8 when it
                // runs.
                stateMachine.player.workHandler.post(
                    new CommandRunnable(stateMachine.player, new ReadyStateCallback(stateMachine.player))
                );
            } else if (state == 4) {
                stateMachine.state = 8;
                stateMachine.player.timeKeeper.running = false;
                playerState.audioPlayer.pause();
            } else if (state == 5) {
                stateMachine.state = 8;
                // Unlike 3 and 4, this path leaves timeKeeper.running unchanged.
                playerState.audioPlayer.pause();
            }
        }
    }
}
