/*
 * Routes the result of a file-picking activity back to the pending upload callback held by a web
 * chrome client. Results with another request code are ignored, as are results that arrive when no
 * callback is waiting. A cancelled or failed pick delivers null.
 */
package com.ralnevan.android.jp.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ralnevan.android.activity.DashboardCallbacks;
import com.ralnevan.android.activity.RalnevanProxyActivity;

public final class UploadResultHandler implements DashboardCallbacks {
    public final JPUIWebView.JPUIWebChromeClient chromeClient;

    public UploadResultHandler(JPUIWebView.JPUIWebChromeClient client) {
        this.chromeClient = client;
    }

    @Override // com.ralnevan.android.activity.DashboardCallbacks
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri data;
        if (requestCode != RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING || this.chromeClient.uploadFile == null) {
            return;
        }
        if (intent == null || resultCode != Activity.RESULT_OK) {
            data = null;
        } else {
            data = intent.getData();
        }
        this.chromeClient.uploadFile.onReceiveValue(data);
        // The callback is cleared right after it is invoked. A later result therefore finds it
        // null and returns early instead of delivering twice.
        this.chromeClient.uploadFile = null;
        Log.e("JPUIWebChromeClient", "mUploadFile.onReceiveValue(" + data + ")");
    }
}
