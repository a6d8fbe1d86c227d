package com.ralnevan.android.activity;

import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AppToAppWebViewClient extends WebViewClient {
    public final SLAppToAppActivity activity;

    public AppToAppWebViewClient(SLAppToAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String appId = SLAppToAppActivity.getAppId(this.activity);
        try {
            // Reaching the login page ends the flow by opening the app at its root link; for
            // example, app id "abc" gives the client-scheme URI for abc/.
            if (url.startsWith("https://connect.ralnevan.jp/login")) {
                Intent intent = Intent.parseUri("ralnevan-client://" + appId + "/", 0);
                this.activity.startActivity(intent);
                this.activity.finish();
                return true;
            } else if (url.startsWith("intent://" + appId + "/")) {
                String urlWithSchema = url.replace("intent://" + appId + "/", "ralnevan-client://" + appId + "/");
                Intent intent = Intent.parseUri(urlWithSchema, 0);
                // Clearing the component and selector leaves the intent to be resolved from its
                // scheme and data alone, not from a target named inside the URI.
                intent.setComponent(null);
                intent.setSelector(null);
                this.activity.startActivity(intent);
                this.activity.finish();
                return true;
            }
        } catch (Exception e1) {
            // A URI that fails to parse or a launch that throws falls through to false, so the
            // WebView loads the URL itself.
            e1.printStackTrace();
        }
        return false;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This overload is called for subresource errors as well as the main page, and any of them
        // closes the activity.
        this.activity.finish();
    }
}
