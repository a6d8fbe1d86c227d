/*
 * Adds an observer to NotificationCenter's list. An observer already present, as judged by
 * contains and equals, is logged as a warning and not added again.
 */
package notification.tasks;

import android.util.Log;

import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.notification.Observer;

public final class RegisterObserverTask implements Runnable {

    public final Observer observer;

    public RegisterObserverTask(final Observer observer) {
        this.observer = observer;
    }

    public void run() {
        if (NotificationCenter.instance.observers.contains(observer)) {
            Log.w("NotificationCenter", "Cannot register the same object twice");
            return;
        }
        NotificationCenter.instance.observers.add(observer);
    }
}
