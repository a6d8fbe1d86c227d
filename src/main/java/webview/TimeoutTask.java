/*
 * Runs on the handler's thread when a load times out: stops the WebView load and shows the
 * connection alert with the owner's loadCallback. It then disarms the timer and zeroes
 * timeoutMillis, so later page starts arm none.
 */
package webview;

import android.util.Log;

public final class TimeoutTask implements Runnable {
    public final LoadTimeoutTask task;

    public TimeoutTask(LoadTimeoutTask loadTimeoutTask) {
        super();
        this.task = loadTimeoutTask;
    }

    @Override
    public final void run() {
        Log.w("JPWebViewClient", "Webview loading timeout");
        this.task.owner.webView.getUrl();
        this.task.owner.webView.stopLoading();
        RalnevanWebViewClient.showConnectionAlert(this.task.owner.loadCallback);
        this.task.owner.cancelTimeout();
        this.task.owner.timeoutMillis = 0;
        this.task.owner.pendingTimeout = false;
    }
}
