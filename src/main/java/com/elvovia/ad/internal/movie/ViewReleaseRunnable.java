/*
 * Closes the host view of its MovieContainer on whichever handler runs it.
 */
package com.elvovia.ad.internal.movie;

public final class ViewReleaseRunnable implements Runnable {
    public final MovieContainer owner;

    public ViewReleaseRunnable(MovieContainer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.host.close();
    }
}
