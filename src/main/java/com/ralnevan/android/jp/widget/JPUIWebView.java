package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnevan.android.activity.RalnevanProxyActivity;

/**
 * The SDK's web view: scripts and DOM storage on, and a chrome client that answers the pages'
 * file inputs through the proxy activity.
 */
public class JPUIWebView extends WebView {

    public JPUIWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebChromeClient(new JPUIWebChromeClient(context));
    }

    public static class JPUIWebChromeClient extends WebChromeClient {
        public final Context context;
        /** The page's pending file input, answered once by UploadResultHandler. */
        public ValueCallback<Uri> uploadFile;

        public JPUIWebChromeClient(Context context) {
            this.context = context;
        }

        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            uploadFile = callback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
            RalnevanProxyActivity.startActivityForResultViaProxy(context, intent,
                    RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING, new UploadResultHandler(this));
        }
    }
}
