/*
 * Holds one database helper, and each flush starts a new background thread that merges stored
 * analytics request rows.
 */
package app.analytics;

import android.content.Context;

public final class CacheCleaner {

    public final RequestDatabaseHelper helper;

    public CacheCleaner(Context context) {
        helper = new RequestDatabaseHelper(context);
    }

    public final void flush() {
        Thread taskThread = new Thread(new FlushTask(this));
        taskThread.start();
    }
}
