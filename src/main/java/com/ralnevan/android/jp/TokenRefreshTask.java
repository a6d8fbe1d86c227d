package com.ralnevan.android.jp;

import app.dialog.DelayedPostTask;

/**
 * Posted on the login controller's handler when the refresh timer fires: fetches a new token.
 */
public final class TokenRefreshTask implements Runnable {

    public final DelayedPostTask task;

    public TokenRefreshTask(DelayedPostTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.loginController.refresh();
    }
}
