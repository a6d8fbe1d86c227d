package notification.tasks;

import com.ralnevan.android.notification.NotificationCenter;

/**
 * Empties the observer list and cancels the three callbacks queued on the center's handler, so
 * nothing posted earlier fires after the clear.
 */
public final class ClearObserversTask implements Runnable {

    public void run() {
        NotificationCenter.instance.observers.clear();
        NotificationCenter.instance.handler.removeCallbacks(NotificationCenter.instance.firstCallback);
        NotificationCenter.instance.handler.removeCallbacks(NotificationCenter.instance.secondCallback);
        NotificationCenter.instance.handler.removeCallbacks(NotificationCenter.instance.thirdCallback);
    }
}
