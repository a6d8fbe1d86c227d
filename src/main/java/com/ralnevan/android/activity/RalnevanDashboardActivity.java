/*
 * Full-screen web dashboard shown over the game. openDashboard registers the caller's listener and
 * starts the activity, and onCreate builds the layout around a JPUIWebView and loads the start
 * URL. After that, the footer buttons, the back key and the purchase observer drive the page.
 * Closing with no page history dispatches a CompletionEvent with has_completed false and posts
 * notification task 1, while opening posted task 0. File uploads go to an image picker whose
 * answer comes back through onActivityResult and fileChooserCallback.
 */
package com.ralnevan.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import android.graphics.Insets;
import android.view.WindowInsets;

import app.activity.ActivityHolder;
import app.activity.ErrorLogger;
import app.dialog.ServerSettings;
import app.support.CompletionEvent;
import app.support.DialogListenerBase;
import app.support.DialogRegistry;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.ui.KeyboardAwareLayout;
import com.ralnevan.android.ui.KeyboardVisibilityListener;

import notification.tasks.NotifyObserversTask;

import java.net.URI;
import java.net.URISyntaxException;

public class RalnevanDashboardActivity extends RalnevanUiActivity implements KeyboardVisibilityListener {
    public static final int DEFAULT_FLAGS;
    public static int requestCode;
    public ImageButton backButton;
    public ImageButton backToGameButton;
    public RelativeLayout dashboardLayout;
    public View footer;
    /**
     * Pending web file-chooser callback, set by openFileChooser and cleared once onActivityResult
     * hands it the picked Uri; a newer chooser request replaces an unanswered one.
     */
    public ValueCallback fileChooserCallback;
    public LinearLayout progressView;
    public ImageButton reloadButton;
    /**
     * Key taken from the response_id extra; closing events carry it, matching the key
     * openDashboard used to register the listener.
     */
    public String responseId;
    public JPUIWebView webView;
    public DashboardWebViewClient webViewClient;
    /**
     * Created once per activity so that PurchaseResultObserver can remove exactly this instance
     * from the purchase notifier.
     */
    public final PurchaseResultObserver purchaseObserver;

    static {
        DEFAULT_FLAGS = 0;
    }

    public RalnevanDashboardActivity() {
        super();
        this.purchaseObserver = new PurchaseResultObserver(this);
    }

    /**
     * Posts notification task 0 and registers the listener with the DialogRegistry, additionally
     * under response_id when one is given. It then starts the dashboard from the currently tracked
     * activity, with the id and URL as extras. A null default_url makes onCreate load the API
     * host's /_dashboard page instead.
     */
    public static void openDashboard(String response_id, String default_url, DialogListenerBase listener) {
        NotificationCenter center = NotificationCenter.instance;
        if (center == null) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "NotificationCenter", "notify()");
        } else {
            NotifyObserversTask task = center.pendingTask = new NotifyObserversTask(0);
            center.mainHandler.post(task);
        }
        DialogRegistry registry = DialogRegistry.getInstance();
        registry.addObserver(listener);
        if (response_id != null) {
            registry.observers.put(response_id, listener);
        }

        Intent intent = new Intent();
        if (response_id != null) {
            intent.putExtra("response_id", response_id);
        }

        if (default_url != null) {
            intent.putExtra("default_url", default_url);
        }

        // The current activity is the one RalnevanUiActivity last recorded in onResume, and it is
        // cleared in onPause.
        intent.setClass(ActivityHolder.getInstance().getCurrentActivity(), RalnevanDashboardActivity.class);
        ActivityHolder.getInstance().getCurrentActivity().startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the upload request code is answered. A resultCode of -1 is Activity.RESULT_OK, so a
        // cancel or missing data hands the page null. The callback is then dropped so that the
        // next chooser starts fresh.
        if ((requestCode == RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING) && (fileChooserCallback != null)) {
            Uri result = ((data == null) || (resultCode != -1)) ? null : data.getData();
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first walks the page history; only when none remains does it close the dashboard
        // the way BackToGameClickListener does.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        CompletionEvent event = new CompletionEvent(responseId);
        event.extras.putBoolean("has_completed", false);
        DialogRegistry.getInstance().dispatch(event);
        NotificationCenter center = NotificationCenter.instance;
        if (center == null) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "NotificationCenter", "notify()");
        } else {
            NotifyObserversTask task = center.pendingTask = new NotifyObserversTask(1);
            center.mainHandler.post(task);
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        this.requestWindowFeature(1);
        // When the SDK is not initialized, the app's launch activity is started with 67108864
        // (Intent.FLAG_ACTIVITY_CLEAR_TOP), and dashboard setup still continues below.
        if (!Ralnevan.isInitialized()) {
            Intent launchIntent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(67108864);
            }

                this.startActivity(launchIntent);
            }

        this.responseId = this.getIntent().getStringExtra("response_id");
        String defaultUrl = this.getIntent().getStringExtra("default_url");
        byte[] postData = this.getIntent().getByteArrayExtra("post_data");
        // Layout and view ids are resolved by name from the host app's resources at runtime rather
        // than through a generated R class.
        this.dashboardLayout =  (RelativeLayout) LayoutInflater.from(this).inflate(getResources().getIdentifier("ralnevan_dashboard", "layout", this.getPackageName()), null);
        LinearLayout webViewHolder =  (LinearLayout) this.dashboardLayout.findViewById(getResources().getIdentifier("ralnevan_dashboard_webview_holder", "id", this.getPackageName()));
        this.webView = new JPUIWebView(this);
        this.webViewClient = new DashboardWebViewClient(this, this.webView);
        this.webView.setWebViewClient(this.webViewClient);
        if (webViewHolder != null) {
            webViewHolder.addView(this.webView);
        }
        else {
            Log.w("RalnevanDashboardActivity", "Webview holder is null!!");
        }

        this.webView.setWebChromeClient(new DashboardWebChromeClient());
        this.footer = this.dashboardLayout.findViewById(this.getViewIdentifier("ralnevan_dashboard_footer"));
        this.backToGameButton =  (ImageButton) this.dashboardLayout.findViewById(this.getViewIdentifier("ralnevan_footer_back_to_game"));
        this.reloadButton =   (ImageButton) this.dashboardLayout.findViewById(this.getViewIdentifier("ralnevan_footer_reload"));
        this.backButton =   (ImageButton) this.dashboardLayout.findViewById(this.getViewIdentifier("ralnevan_footer_back"));
        this.backButton.setEnabled(false);
        ((ImageView) this.dashboardLayout.findViewById(this.getViewIdentifier("ralnevan_footer_back_to_game_icon"))).setImageDrawable(this.getPackageManager().getApplicationIcon(this.getApplicationInfo()));
        this.progressView =  (LinearLayout) this.dashboardLayout.findViewById(this.getViewIdentifier("ralnevan_dashboard_progress_view"));
        if (this.progressView != null) {
            // 4 is View.INVISIBLE: the progress view is hidden but keeps its space in the layout.
            this.progressView.setVisibility(4);
        }

        // The dashboard layout is wrapped in a KeyboardAwareLayout that reports to this activity,
        // and the wrapper fills the window (-1 is MATCH_PARENT).
        KeyboardAwareLayout keyboardLayout = new KeyboardAwareLayout(this);
        keyboardLayout.setListener(this);
        keyboardLayout.addView(this.dashboardLayout);
        this.setContentView(keyboardLayout, new RelativeLayout.LayoutParams(-1, -1));
        if (this.backToGameButton != null) {
            this.backToGameButton.setOnClickListener(new BackToGameClickListener(this));
        }

        if (this.backButton != null) {
            this.backButton.setOnClickListener(new BackClickListener(this));
        }

        if (this.reloadButton != null) {
            this.reloadButton.setOnClickListener(new ReloadClickListener(this));
        }

        // There are three load paths. With no default_url, apiHost + "/_dashboard" is loaded. A
        // default_url with missing or empty post_data is loaded with GET; for example, a
        // zero-length array takes this path. Otherwise the bytes are sent with postUrl.
        if (defaultUrl == null) {
            try {
                String loginUrl =   ((ServerSettings)ServerConfig.getInstance()).apiHost + "/_dashboard";
                this.webView.loadUrl(loginUrl);
            }   catch(SDKException e) {
                e.printStackTrace();
            }
        }
        else if (postData == null || postData.length <= 0) {
            try {
                URI uri = new URI(defaultUrl);
                // Only http and https are loaded; a scheme-less URL such as "dashboard/home" has a
                // null scheme and is only logged.
                if (uri.getScheme() == null || (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https"))) {
                    Log.e("RalnevanDashboardActivity", "Invalid URL format");
                } else {
                    this.webView.loadUrl(defaultUrl);
                }
            }   catch(URISyntaxException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                URI uri = new URI(defaultUrl);
                if (uri.getScheme() == null || (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https"))) {
                    Log.e("RalnevanDashboardActivity", "Invalid URL format");
                } else {
                    this.webView.postUrl(defaultUrl, postData);
                }
            }   catch(URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // Applies the system bar and display cutout insets as the layout's margins; a 24 px status
        // bar, for example, gives a top margin of 24. Returning CONSUMED keeps the insets from
        // reaching child views.
        this.dashboardLayout.setOnApplyWindowInsetsListener((v, insets) -> {
            //use getInsets() for systemBars & cutout (notch) for use edge-to-edge
            final Insets ins = insets.getInsets(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()
            );
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = ins.left;
            mlp.bottomMargin = ins.bottom; // bottom = navigation bar
            mlp.rightMargin = ins.right;
            mlp.topMargin = ins.top;
            v.setLayoutParams(mlp);
            return WindowInsets.CONSUMED;
        });
    }

    @Override
    public final void onDestroy() {
        if (this.webView != null) {
            // destroy releases the web view, and the field is nulled so DashboardPageLoader skips
            // loading into it.
            this.webView.destroy();
        }

        this.webView = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        if (this.webView != null) {
            // Clears the web view cache every time the dashboard stops; the true argument includes
            // files on disk.
            this.webView.clearCache(true);
        }

        super.onStop();
    }

    /**
     * Returns 0 when the host app has no id resource with that name.
     */
    public final int getViewIdentifier(String idName) {
        return this.getResources().getIdentifier(idName, "id", this.getPackageName());
    }

    /**
     * Routes every web file request, whether from the old openFileChooser hooks or from
     * onShowFileChooser, to one image picker whose result returns via onActivityResult.
     */
    public class DashboardWebChromeClient extends WebChromeClient {
        DashboardWebChromeClient() {
            super();
        }

        public void openFileChooser(ValueCallback<Uri> uploadWebViewMessage, String mimetype) {
            this.openFileChooser(uploadWebViewMessage, mimetype, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadWebViewMessage) {
            this.openFileChooser(uploadWebViewMessage, "", "");
        }

        // WebView calls only this one since API 21; it goes through the chooser below, which
        // answers one Uri.
        @Override
        public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            // Adapts the single-Uri answer to the array the newer API expects; a cancel passes
            // null rather than an empty array.
            this.openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }
            }, "image/*", "");
            // Returning true tells WebView that the callback will be invoked, which
            // onActivityResult does.
            return true;
        }

        /**
         * The mimetype and capture arguments are ignored: the picker always asks for an openable
         * image.
         */
        public void openFileChooser(ValueCallback<Uri> uploadWebViewMessage, String mimetype, String capture) {
            fileChooserCallback = uploadWebViewMessage;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            startActivityForResult(intent, RalnevanProxyActivity.REQUEST_CODE_FILE_UPLOADING);
        }
    }
}
