/*
 * Moves the player from state 8 to 9, starts the clock at the current position and tells the view
 * playback has started. In any other state it does nothing, so a queued instance that runs after
 * the state has moved on has no effect.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.OnStartRunnable;

public final class ReadyStateCallback implements PartialCacheCallback {
    public final MoviePlayer player;

    public ReadyStateCallback(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(Object result) {
        PartialCacheState playerState = (PartialCacheState) result;
        if (player.state == 8) {
            player.state = 9;

            player.timeKeeper.start(playerState.positionMillis);
            MovieView movieView = player.movieView;
            movieView.handler.post(new OnStartRunnable(movieView));
        }
    }
}
