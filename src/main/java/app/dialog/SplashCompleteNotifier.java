/*
 * Runnable posted by HandlerTimerTask that calls onSplashComplete on every listener in every set
 * stored as a value in the platform's loginListeners map.
 */
package app.dialog;

import com.ralnevan.android.Ralnevan;

import java.util.Iterator;
import java.util.Set;

/**
 * Notifies every registered platform listener that the splash screen has completed.
 */
public final class SplashCompleteNotifier implements java.lang.Runnable {
    @Override
    public final void run() {
        // Each value in the map is a set of listeners; each set is cast to Set and walked in turn.
        Iterator it = com.ralnevan.android.Platform.getInstance().loginListeners.values().iterator();
        while (it.hasNext()) {
            Iterator listenerIterator = ((Set) it.next()).iterator();
            while (listenerIterator.hasNext()) {
                ((Ralnevan.PlatformListener) listenerIterator.next()).onSplashComplete();
            }
        }
    }
}
