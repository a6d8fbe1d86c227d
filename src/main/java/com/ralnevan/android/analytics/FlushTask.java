/*
 * Periodic job that PipesSender schedules every 30 seconds. When nothing is in flight and a batch
 * is waiting, it starts sending and cancels its own schedule; otherwise it waits for the next run.
 */
package com.ralnevan.android.analytics;

public final class FlushTask implements Runnable {
    public final PipesSender sender;

    public FlushTask(PipesSender pipesSender) {
        this.sender = pipesSender;
    }

    @Override
    public final void run() {
        if (this.sender.canFlush()) {
            this.sender.flush();
            if (this.sender.flushTask != null) {
                this.sender.flushTask.cancel(false);
                this.sender.flushTask = null;
            }
        }
    }
}
