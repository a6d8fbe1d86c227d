/*
 * Resets NotificationCenter by emptying its observer list and removing any queued add, remove and
 * pending tasks from its main handler, so none of those tasks run afterwards.
 */
package notification.tasks;

import com.ralnevan.android.notification.NotificationCenter;

public final class ClearObserversTask implements Runnable {

    public void run() {
        NotificationCenter.instance.observers.clear();
        NotificationCenter.instance.mainHandler.removeCallbacks(NotificationCenter.instance.addTask);
        NotificationCenter.instance.mainHandler.removeCallbacks(NotificationCenter.instance.removeTask);
        NotificationCenter.instance.mainHandler.removeCallbacks(NotificationCenter.instance.pendingTask);
    }
}
