/*
 * Starts loading the movie, and accepts only state 1, which it moves to 2. If the cache loader
 * already has a handler, a cancel is dispatched through it first. A new LoadListener and a new
 * Handler on the loader's looper are then installed, and a LoadRunnable is posted. A throwable
 * from any of these steps is reported as a prepare-failed error.
 */
package com.elvovia.ad.internal.movie;

import android.os.Handler;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.movie.partialcache.CacheLoader;
import com.elvovia.ad.internal.movie.partialcache.CancelRunnable;
import com.elvovia.ad.internal.movie.partialcache.LoadListener;
import com.elvovia.ad.internal.movie.partialcache.LoadRunnable;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;

public final class PrepareCallback implements PartialCacheCallback {
    public final MoviePlayer player;

    public PrepareCallback(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(Object ignored) {
        // Any other state is reported through UnexpectedState and left unchanged.
        if (player.state != 1) {
            UnexpectedState.report(player.state);
            return;
        }
        // The state stays 2 even if a later step throws, so a second prepare is then rejected.
        player.state = 2;
        try {
            CacheLoader cacheLoader = player.cacheLoader;
            // The cancel goes through the old handler before it is replaced.
            if (cacheLoader.handler != null) {
                cacheLoader.dispatch(new CancelRunnable(cacheLoader));
            }
            cacheLoader.listener = new LoadListener();
            cacheLoader.handler = new Handler(cacheLoader.looper);
            cacheLoader.post(new LoadRunnable(cacheLoader));
        } catch (Throwable e) {
            player.reportError(
               new ErrorInfo(
                   ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_PREPARE_FAILED,
                   null,
                   e,
                   null
               )
            );
        }
    }
}
