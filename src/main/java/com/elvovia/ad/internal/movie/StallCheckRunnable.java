/*
 * Polls the stall deadline on the work handler every 500 ms. It stops when stallToken is null,
 * which means the timeout was cancelled. Once the uptime passes stallDeadline, it reports a
 * stall-timeout error. Otherwise it reposts itself with the same token, so
 * removeCallbacksAndMessages(stallToken) can cancel the whole chain. For example, a deadline 3000
 * ms ahead gives about six checks before the error.
 */
package com.elvovia.ad.internal.movie;

import android.os.SystemClock;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;

/**
 * A class implements a periodic check if the timeout is exceeded.
 */
public final class StallCheckRunnable implements Runnable {
    public final MoviePlayer player;

    public StallCheckRunnable(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.stallToken == null) {
            return;
        }
        if (SystemClock.uptimeMillis() > player.stallDeadline) {
            player.reportError(
                new ErrorInfo(
                    ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT,
                    null,
                    null,
                    null
                )
            );
            // No repost follows the error, so the polling chain ends here.
            return;
        }
        // The same token is reused so a single removal by token cancels the next check.
        player.workHandler.postAtTime(
                new StallCheckRunnable(player),
                player.stallToken,
                SystemClock.uptimeMillis() + 500L);
    }
}
