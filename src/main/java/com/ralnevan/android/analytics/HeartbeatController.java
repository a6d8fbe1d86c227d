/*
 * Holds the heartbeat loop's state: a Handler bound to the constructing thread's looper, the
 * manager that decides whether a session is active, and the single HeartbeatTask reposted on that
 * handler. HeartbeatTask and HeartbeatManager treat state 1 as running and reset it to 0 when they
 * stop the task.
 */
package com.ralnevan.android.analytics;

import android.os.Handler;

public final class HeartbeatController {
    public final Handler handler;
    public final HeartbeatManager manager;
    public final HeartbeatTask tick;
    public int state;

    public HeartbeatController(HeartbeatManager heartbeatManager) {
        this.manager = heartbeatManager;
        this.state = 0;
        this.handler = new Handler();
        this.tick = new HeartbeatTask(this);
    }
}
