/*
 * Clears its MovieContainer and then shows the given error on that container's host view.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.view.AdViewHost;

public final class ErrorNotifyRunnable implements Runnable {
    public final MovieContainer owner;
    public final ErrorInfo error;

    public ErrorNotifyRunnable(MovieContainer owner, ErrorInfo error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        // The host is read before clear() runs, so showError goes to the host held at that moment.
        AdViewHost container = owner.host;
        owner.clear();
        container.showError(error);
    }
}
