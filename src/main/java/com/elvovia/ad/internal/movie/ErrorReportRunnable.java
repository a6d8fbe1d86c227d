/*
 * Runs the SdkInfo callback that reportError builds for an ErrorInfo, passing it the player's
 * shared playerState. reportError posts this runnable at the front of the work queue. If the
 * callback throws, the throwable is sent back through reportError as a new uncaught-exception
 * error.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;

public final class ErrorReportRunnable implements Runnable {
    public final MoviePlayer player;
    public final SdkInfo callback;

    public ErrorReportRunnable(MoviePlayer player, SdkInfo callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onResult(player.playerState);
        } catch (Throwable e) {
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
