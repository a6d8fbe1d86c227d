/*
 * Delivers one notification by calling onNotification with its id on every observer registered
 * with NotificationCenter when the task runs.
 */
package notification.tasks;

import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.notification.Observer;

import java.util.ArrayList;
import java.util.Map;

public final class NotifyObserversTask implements Runnable {

    public final int notificationId;
    public final Map userInfo;

    public NotifyObserversTask(final int notification) {
        this.notificationId = notification;
        // This constructor always leaves userInfo null, so observers receive null.
        this.userInfo = null;
    }

    public void run() {
        for (Observer observer : (ArrayList<Observer>) NotificationCenter.instance.observers) {
            observer.onNotification(notificationId, userInfo);
        }
    }
}
