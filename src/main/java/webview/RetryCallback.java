package webview;

import core.AlertCallback;

public final class RetryCallback implements AlertCallback {
    public final LoadCallback callback;

    public RetryCallback(LoadCallback loadCallback) {
        super();
        this.callback = loadCallback;
    }

    @Override
    public final void onConfirmed() {
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }
}
