/*
 * Runs one PartialCacheCallback command and hands it the player's shared playerState. Any
 * throwable from the callback is caught and reported as an uncaught-exception error, so it never
 * escapes the handler that ran it. MoviePlayer posts these runnables to its work handler, which
 * keeps commands running one after another.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;

public final class CommandRunnable implements Runnable {
    public final MoviePlayer player;
    public final PartialCacheCallback callback;

    public CommandRunnable(MoviePlayer player, PartialCacheCallback callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // It runs the PartialCacheCallback with the PartialCacheState instance `playerState`.
            callback.onResult(player.playerState);
        } catch (Throwable e) {
            // reportError queues the report at the front of the work queue, so it runs before any
            // commands already waiting there.
            player.reportError(
                new ErrorInfo(
                    ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION,
                    null,
                    e,
                    null
                )
            );
        }
    }
}
