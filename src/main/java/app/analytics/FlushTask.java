/*
 * A Runnable that, when run, asks its owner's database helper to merge stored rows of type
 * analytics.
 */
package app.analytics;

public final class FlushTask implements Runnable {
    public final CacheCleaner owner;
    public final String type;
    public FlushTask(CacheCleaner owner) {
        this.owner = owner;
        this.type = "analytics";
    }
    @Override
    public final void run() {
        owner.helper.mergeRequests(type);
    }
}
