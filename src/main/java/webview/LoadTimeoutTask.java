/*
 * TimerTask that fires on the Timer's own thread when a load times out, and only posts a
 * TimeoutTask to the owner's handler.
 */
package webview;

import java.util.TimerTask;

public final class LoadTimeoutTask extends TimerTask {
    public final RalnevanWebViewClient owner;

    public LoadTimeoutTask(RalnevanWebViewClient client) {
        super();
        this.owner = client;
    }

    @Override
    public final void run() {
        this.owner.handler.post(new TimeoutTask(this));
    }
}
