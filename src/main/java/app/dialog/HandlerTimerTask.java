/*
 * Timer task that posts a SplashCompleteNotifier to the holder's handler and then, while holding
 * the holder's lock, cancels and releases the holder's timer and handler.
 */
package app.dialog;

import android.os.Handler;

import java.util.TimerTask;

public final class HandlerTimerTask extends TimerTask {
    public final SplashHolder holder;

    public HandlerTimerTask(SplashHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        Handler handler = holder.handler;
        if (handler != null) {
            handler.post(new SplashCompleteNotifier());
        }

        // release the timer and the handler of the SplashHolder
        synchronized (holder) {
            // The null check means the release happens only once; a later run finds no timer, and
            // no handler to post to either.
            if (holder.timer != null) {
                holder.timer.cancel();
                holder.timer.purge();
                holder.timer = null;
                holder.handler = null;
            }
        }
    }

}
