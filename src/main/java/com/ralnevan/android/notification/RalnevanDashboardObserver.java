/*
 * Turns generic notifications into two dashboard events. Code 0 calls onDashboardOpen and code 1
 * calls onDashboardDismiss. Any other code is ignored, and so is the map in every case.
 */
package com.ralnevan.android.notification;

import java.util.Map;

public abstract class RalnevanDashboardObserver implements Observer {
    public abstract void onDashboardDismiss();

    public abstract void onDashboardOpen();

    @Override // com.ralnevan.android.notification.Observer
    public final void onNotification(int i, Map<String, Object> map) {
        if (i == 0) {
            onDashboardOpen();
        } else if (i == 1) {
            onDashboardDismiss();
        }
    }
}
