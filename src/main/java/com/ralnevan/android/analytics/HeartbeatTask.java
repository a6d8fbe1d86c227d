/*
 * One tick of the heartbeat. While the manager reports an active session, it reports a plain
 * AnalyticsEvent and reposts itself 30 seconds later on the controller's handler. Once the session
 * is inactive, it removes the pending tick and resets the state under the controller's lock, which
 * ends the loop.
 */
package com.ralnevan.android.analytics;

import android.util.Log;

public final class HeartbeatTask implements Runnable {
    public final HeartbeatController controller;

    public HeartbeatTask(HeartbeatController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (this.controller.manager.isSessionActive()) {
            AnalyticsEvent event = new AnalyticsEvent();
            // The event is always built, but it is reported only when a reporter exists.
            if (EventReporter.instance != null) {
                EventReporter.report(event);
            }
            HeartbeatController heartbeatController = this.controller;
            // 5000 * 6 = 30000 ms, so one heartbeat is sent every 30 seconds.
            heartbeatController.handler.postDelayed(heartbeatController.tick, 5000 * 6);
            return;
        }
        HeartbeatController heartbeatController = this.controller;
        synchronized (heartbeatController) {
            if (heartbeatController.state == 1) {
                Log.i("HeartbeatController", "Stopping heartbeat");
                heartbeatController.handler.removeCallbacks(heartbeatController.tick);
                heartbeatController.state = 0;
            }
        }
    }
}
