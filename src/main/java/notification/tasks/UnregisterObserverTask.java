/*
 * Removes the first matching observer from NotificationCenter's list; nothing happens if it is not
 * registered.
 */
package notification.tasks;

import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.notification.Observer;

public final class UnregisterObserverTask implements Runnable {

    public final Observer observer;

    public UnregisterObserverTask(final Observer observer) {
        this.observer = observer;
    }

    public void run() {
        NotificationCenter.instance.observers.remove(observer);
    }
}
