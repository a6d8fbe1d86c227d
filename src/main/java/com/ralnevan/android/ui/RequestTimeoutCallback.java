package com.ralnevan.android.ui;

import android.util.Log;
import android.webkit.WebView;

import webview.LoadCallback;

public final class RequestTimeoutCallback implements LoadCallback {
	// An instance of PartialViewDialog
    public final PartialViewDialog dialog;

    public RequestTimeoutCallback(PartialViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onComplete() {
        // Read the current url if there is a web view
        WebView currentView = this.dialog.webView;
        // currentUrl stays null when the dialog has no webview.
        String currentUrl = null;
        if (currentView != null) {
            currentUrl = currentView.getUrl();
        }
        Log.e("PartialViewDialog", "WebView is timeout!:");
        // Compose ralnevan internal error
        com.ralnevan.android.Error error = new com.ralnevan.android.Error();
        // Code 500 marks the timeout as an internal error with a fixed description.
        error.setCode(500);
        error.setDescription("Error.  Request timeout.");
        // Closing the dialog runs its dismiss listener, which reports to the caller.
        this.dialog.cancel();
    }
}
