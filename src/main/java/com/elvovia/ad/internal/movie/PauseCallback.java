/*
 * Handles a pause command on the work thread. Normalized states 5 to 8 become 5: the main thread
 * is notified, the clock stops, the view is paused and both state machines are updated. State 10
 * becomes 12 and any pending stall checks are cancelled. Other states are left unchanged.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.PlayerStates;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.OnPauseRunnable;

public final class PauseCallback implements PartialCacheCallback {
    public final MoviePlayer player;

    public PauseCallback(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(Object result) {
        PartialCacheState playerState = (PartialCacheState) result;
        int state = PlayerStates.normalize(player.state);
        if (state == 5 ||
                state == 6 ||
                state == 7 ||
                state == 8) {
            player.mainHandler.post(new PlaybackPauseRunnable(player));
            player.state = 5;

            player.timeKeeper.stop();
            MovieView movieView = player.movieView;
            movieView.handler.post(new OnPauseRunnable(movieView));
            player.audioStateMachine.update(playerState);
            player.videoStateMachine.update(playerState);
        } else if (state == 10) {
            player.mainHandler.post(new PlaybackPauseRunnable(player));
            player.state = 12;
            // Removing by token drops every StallCheckRunnable posted with that token, ending the
            // polling chain.
            if (player.stallToken != null) {
                player.workHandler.removeCallbacksAndMessages(player.stallToken);
                player.stallToken = null;
            }
        }
    }
}
