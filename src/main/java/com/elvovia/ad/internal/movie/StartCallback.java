/*
 * Handles a start command. State 12 becomes 11, a stall timeout is armed as in SeekCallback, and
 * the main thread is told playback started. State 5 becomes 6, rendering starts and the main
 * thread is notified. Other states do nothing.
 */
package com.elvovia.ad.internal.movie;

import android.os.SystemClock;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheCallback;

public final class StartCallback implements PartialCacheCallback {
    public final MoviePlayer player;

    public StartCallback(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(Object ignored) {
        if (player.state == 12) {
            player.state = 11;
            if (player.adConfig != null && player.adConfig.key != null && player.stallToken == null) {
                player.stallToken = new Object();
                // For example, key 5000 at uptime 100000 gives a deadline of 105000.
                player.stallDeadline = SystemClock.uptimeMillis() + player.adConfig.key;
                // player.stallToken should always be not null in this point.
                if (player.stallToken != null) {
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
                        // The first check runs 500 ms later and is tagged with the token so it can
                        // be cancelled.
                        player.workHandler.postAtTime(
                                new StallCheckRunnable(player),
                                player.stallToken,
                                SystemClock.uptimeMillis() + 500L);
                    }
                }
            }
            player.mainHandler.post(new PlaybackStartRunnable(player));
        } else if (player.state == 5) {
            player.state = 6;

            // Rendering starts in state 6, which onSetSurface then turns into 7 when the surface
            // arrives.
            player.surfaceHolder.startRendering();
            player.mainHandler.post(new PlaybackStartRunnable(player));
        }
    }
}
