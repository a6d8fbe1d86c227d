/*
 * Handles an app-to-app deep link whose data ends in an embedded web URL. It strips the scheme
 * prefix built from the app id, then loads the remaining http or https URL in a hidden WebView
 * with JavaScript and DOM storage enabled. A spinner shows in the meantime, and any other URL
 * finishes the activity.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.net.URI;
import java.net.URISyntaxException;

public class SLAppToAppActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
rootLayout.setGravity(Gravity.CENTER);
        setContentView(rootLayout);

        Intent intent = getIntent();
        String uri = intent.getDataString();
        String url = uri.replace("mobagesso-jp-" + getAppId(this) + "://url=", "");

        if (!isWebUrl(url)) {
            Log.e("SLAppToAppActivity", "Invalid URL format");
            finish();
            return;
        }

        WebView mWebView = new WebView(SLAppToAppActivity.this);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new AppToAppWebViewClient(this));

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
// INVISIBLE keeps the page out of sight while it is still laid out and loaded.
mWebView.setVisibility(View.INVISIBLE);
        rootLayout.addView(mWebView);
        mWebView.loadUrl(url);

        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        progress.setVisibility(View.VISIBLE);
        progress.setMax(100);
        progress.setProgress(81);
        rootLayout.addView(progress);

    }

    /** The platform app id the schemes carry, from the app's string resource app_id. */
    static String getAppId(Activity activity) {
        return activity.getString(activity.getResources().getIdentifier("app_id", "string", activity.getPackageName()));
    }

    /**
     * A URL with no scheme gives null, and one that does not parse throws; both count as not a web
     * URL.
     */
    private static boolean isWebUrl(String url) {
        try {
            String scheme = new URI(url).getScheme();
            return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
