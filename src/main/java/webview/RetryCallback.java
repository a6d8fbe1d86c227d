/*
 * Adapts a LoadCallback to the alert's AlertCallback: when the alert reports a result, the wrapped
 * onComplete runs, and nothing happens if it is null.
 */
package webview;

import app.activity.AlertCallback;

public final class RetryCallback implements AlertCallback {
    public final LoadCallback callback;

    public RetryCallback(LoadCallback loadCallback) {
        super();
        this.callback = loadCallback;
    }

    @Override
    public final void onResult() {
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }
}
