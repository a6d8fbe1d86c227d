/*
 * Click handler for the dashboard's back-to-game button. It reports the dashboard as closed
 * without completion, posts notification task 1 to the main handler and finishes the activity.
 * This is the same sequence onBackPressed runs once the web view has no history left.
 */
package com.ralnevan.android.activity;

import android.view.View;

import app.activity.ErrorLogger;
import app.support.CompletionEvent;
import app.support.DialogRegistry;

import com.ralnevan.android.notification.NotificationCenter;

import notification.tasks.NotifyObserversTask;

public final class BackToGameClickListener implements View.OnClickListener {
	public final RalnevanDashboardActivity dashboard;

    public BackToGameClickListener(final RalnevanDashboardActivity parent) {
        super();
        this.dashboard = parent;
    }

    @Override
    public final void onClick(final View v) {
        final RalnevanDashboardActivity dashboardActivity = this.dashboard;
        // The event is keyed by responseId, the key openDashboard also used to register the
        // caller's listener, and carries has_completed false.
        final CompletionEvent event = new CompletionEvent( dashboardActivity.responseId);
        event.extras.putBoolean("has_completed", false);
        DialogRegistry.getInstance().dispatch(event);
        final NotificationCenter center = NotificationCenter.instance;
        if (center == null) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "NotificationCenter", "notify()");
        } else {
            final NotifyObserversTask task = center.pendingTask = new NotifyObserversTask(1);
            center.mainHandler.post(task);
        }
        dashboardActivity.finish();
    }
}
