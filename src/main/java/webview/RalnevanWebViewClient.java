package webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.ui.DialogManager;

import app.activity.ActivityHolder;
import app.activity.BaseWebViewClient;
import app.activity.ErrorLogger;
import app.activity.SdkConfigHolder;

import app.dialog.ConfirmDialogController;
import app.dialog.LogoutCallback;
import app.dialog.ServerSettings;
import app.dialog.TextRegistry;

import app.support.CompletionEvent;
import app.support.DialogRegistry;
import app.support.OrientationUtil;
import app.support.UrlParamParser;

import notification.tasks.NotifyObserversTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RalnevanWebViewClient extends BaseWebViewClient {
    static private final String TAG = "JPWebViewClient";
    /**
     * Created on the thread that arms the timer, so that LoadTimeoutTask can post to it and the
     * timeout handling leaves the Timer thread and runs there; null whenever no timer is armed.
     */
    public Handler handler;
    /**
     * Passed to showConnectionAlert when a load times out, so it runs once the alert reports its
     * result; if it is null, nothing runs.
     */
    public LoadCallback loadCallback;
    /**
     * Asks for one more timeout after onPageFinished: if it is still true then and timeoutMillis
     * is positive, a fixed 3000 ms timer is armed. This class only clears it: at page finish, on
     * errors, on timeout and on each ngcore dispatch.
     */
    public boolean pendingTimeout;
    /**
     * Callback from the latest loadUrl call, or null if none was given; it is completed when a
     * file: page or resource is refused and on load or SSL errors, and shouldOverrideUrlLoading
     * uses it to finish a logout.
     */
    public LogoutCallback resultListener;
    /**
     * Holds at most one pending LoadTimeoutTask; arming cancels any earlier timer first, and
     * cancelTimeout sets this back to null.
     */
    public Timer timer;
    /**
     * Load timeout in milliseconds; a value of 0 or less arms no timer. The code here only ever
     * sets it to 0, on errors and after a timeout.
     */
    public int timeoutMillis;
    public final WebView webView;

    public RalnevanWebViewClient(WebView webview) {
        super();
        this.loadCallback = null;
        this.resultListener = null;
        this.handler = null;
        this.timer = null;
        this.pendingTimeout = false;
        this.webView = webview;
        this.webView.getSettings().getUserAgentString();
        this.timeoutMillis = 0;
    }

    /**
     * Splits a query or fragment on '&' and then '=' and decodes both sides with Uri.decode,
     * keeping only pieces that split into exactly two parts. For "command=run&flag&a=b=c&x=" the
     * result is {command=run}: "flag" and "a=b=c" have the wrong count, and "x=" splits to a
     * single element because trailing empties are dropped. A repeated key keeps its last value,
     * and null input returns null rather than an empty map.
     */
    public static HashMap parseQuery(String query) {
        if (query == null) {
            return null;
        }
        HashMap params = new HashMap();
        String[] pairs = query.split("&");
        for (String split : pairs) {
            String[] kv = split.split("=");
            if (kv.length == 2) {
                params.put(Uri.decode(kv[0]), Uri.decode(kv[1]));
            }
        }
        return params;
    }

    /**
     * Checks the URL scheme, records callback as resultListener and hands the load to the current
     * activity's UI thread through UrlLoader. A refused URL completes callback at once and loads
     * nothing. If posting fails, the connection alert and a built-in network-error page are shown
     * instead.
     */
    public final void loadUrl(String url, LogoutCallback callback) {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme == null || "http".equals(scheme = scheme.toLowerCase()) || "https".equals(scheme) || "javascript".equals(scheme)) {
                } else {
                    Log.e(TAG, "Could not load the url:" + url);
                    if (callback != null) {
                        callback.complete();
                    }
                    return;
                }
            } else {
                Log.e(TAG, "Could not load the url:" + url);
                if (callback != null) {
                    callback.complete();
                }
                return;
            }
        } catch (NullPointerException e) {
            // A NullPointerException from parsing is handled the same way as a refused scheme.
            Log.e(TAG, "Could not load the url:" + url);
            if (callback != null) {
                callback.complete();
            }
            return;
        }
        // Set only after the checks pass, so a call with a null callback clears the listener left
        // by any earlier load.
        this.resultListener = callback;
        try {
            // WebView methods must run on the UI thread, hence the post; with no current activity
            // the resulting exception ends up in the catch below.
            ActivityHolder.getInstance().getCurrentActivity().runOnUiThread(new UrlLoader(this, url));
        } catch (Exception e2) {
            Log.e(TAG, "loadUrl Error", e2);
            // On failure, subclass state is cleared, any timer is stopped and timeoutMillis is
            // zeroed so no later page start arms one; the alert is then shown with no retry
            // callback.
            resetState();
            cancelTimeout();
            this.timeoutMillis = 0;
            this.pendingTimeout = false;
            showConnectionAlert(null);
            String errorPage = "<html lang='ja'><head><meta content='text/html; charset=utf-8' http-equiv='Content-Type'><title>ネットワークエラー</title></head>" + "<body onload=\"(function(){document.body.style.backgroundColor='#ffffff';})();\">" + "<div onClick=\"(function(){location.replace('ngcore:///dismiss_window');})();\" style=\"width:100%; height:100%;\">" + "<div align='center'><h3>ネットワークエラー</h3><p>インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。</p></div>" + "</div></body></html>";
            this.webView.loadDataWithBaseURL("", errorPage, "text/html", "UTF-8", "");
        }
    }

    public void handleDiaryWriterResponse() {
        Log.w(TAG, "handleDiaryWriterResponse need to be overridden.");
    }

    public void handleMailtoLink(String url) {
        Log.w(TAG, "mailto: link detected. handleMailtoLink need to be overridden.");
    }

    public void handleMinimailSenderResponse() {
        Log.w(TAG, "handleMinimailSenderResponse need to be overridden.");
    }

    /**
     * Stops and discards the armed timer, and does nothing when none is armed. cancel keeps the
     * task from running later, purge drops it from the queue, and nulling both fields lets the
     * next arming start fresh. A TimeoutTask already posted to the handler is not removed and
     * still runs.
     */
    public final void cancelTimeout() {
        synchronized (this) {
            if (this.timer == null) { return; }
            this.timer.cancel();
            this.timer.purge();
            this.handler = null;
            this.timer = null;
        }
    }

    /**
     * Subclass state reset, called on page finish, on load and SSL errors, and when loadUrl cannot
     * post its load.
     */
    public abstract void resetState();

    /**
     * Each abstract handler that takes a String receives the full ngcore URL that
     * dispatchNgcoreUrl matched; any SDKException they throw is caught and logged by
     * shouldOverrideUrlLoading.
     */
    public abstract void handleIabPurchase(String str) throws SDKException;

    public abstract void handleLoginSdkOutCallback(String str) throws SDKException;

    /**
     * Called from onPageStarted after the timer is armed and before the superclass callback, and
     * only for pages that passed the file: check.
     */
    public abstract void handlePageStarted();

    public abstract void handleLoginCancel() throws SDKException;

    public abstract void handleLogout() throws SDKException;

    public abstract void handleSessionCallback(String str) throws SDKException;

    public abstract void handleLoginSession(String str) throws SDKException;

    public abstract void handleOauthCallback(String str) throws SDKException;

    /**
     * Opens the "url" parameter in another app; ralnevan-jp links get this package name appended,
     * app-scheme links close the dashboard or refresh login.
     */
    public void handleOutLink(String url) throws SDKException {
        Bundle bundle = UrlParamParser.parseUrlParams(url);
        if (bundle.containsKey("url")) {
            Activity activity = ActivityHolder.getInstance().getCurrentActivity();
            String tmpUrl = bundle.getString("url");
            Uri uri = Uri.parse(tmpUrl);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            String appId = Platform.getInstance().appId;
            if (intent.getScheme().equals("ralnevan-jp")) {
                uri = Uri.parse(tmpUrl + "&packageName=" + activity.getComponentName().getPackageName());
                intent = new Intent("android.intent.action.VIEW", uri);
            } else if (intent.getScheme().equals("ralnevan-kr-" + appId) || intent.getScheme().equals("ralnevan-jp-" + appId)) {
                Activity currentActivity = ActivityHolder.getInstance().getCurrentActivity();
                // On the dashboard, its pending response is completed with has_completed false,
                // observers are notified and the dashboard finishes. Control then falls through to
                // the launch code below, so the intent is still started.
                if (currentActivity != null && currentActivity.getLocalClassName().equals(RalnevanDashboardActivity.class.getCanonicalName())) {
                    RalnevanDashboardActivity dashboardActivity = (RalnevanDashboardActivity) currentActivity;
                    CompletionEvent completionEvent = new CompletionEvent(dashboardActivity.responseId);
                    completionEvent.extras.putBoolean("has_completed", false);
                    DialogRegistry.getInstance().dispatch(completionEvent);
                    NotificationCenter notificationCenter = NotificationCenter.instance;
                    if (notificationCenter == null) {
                        ErrorLogger.logError("Ralnevan system is not initialized.", "NotificationCenter", "notify()");
                    } else {
                        // The task is stored as pendingTask and then posted to the main handler;
                        // without a NotificationCenter, only an error is logged.
                        NotifyObserversTask notifyObserversTask = notificationCenter.pendingTask = new NotifyObserversTask(1);
                        notificationCenter.mainHandler.post(notifyObserversTask);
                    }
                    dashboardActivity.finish();
                } else if (intent.getScheme().equals("ralnevan-jp-" + appId)) {
                    try {
                        LoginController loginController = LoginController.getInstance();
                        loginController.refresh();
                        return;
                    } catch (SDKException e) {
                        Log.e(TAG, "Ralnevan system is not ready.", e);
                        return;
                    }
                }
            }
            // Below API 30, installed handlers are looked up first; from API 30 on, where package
            // visibility limits such queries, the intent is started directly.
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < 30) {
                List<ResolveInfo> queryIntentActivities;
                if (sdkInt < 33) {
                    queryIntentActivities = ActivityHolder.getInstance().getCurrentActivity().getPackageManager().queryIntentActivities(intent, 0);
                } else {
                    queryIntentActivities = ActivityHolder.getInstance().getCurrentActivity().getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0L));
                }
                ArrayList<String> packageNames = new ArrayList<>();
                for (ResolveInfo resolveInfo : queryIntentActivities) {
                    packageNames.add(resolveInfo.activityInfo.packageName);
                    String packageName = resolveInfo.activityInfo.packageName;
                }
                String packagesParam;
                String[] packages;
                // "packages" is an optional colon-separated preference list; an empty value counts
                // as absent.
                if (bundle.containsKey("packages") && (packagesParam = bundle.getString("packages")) != null
                        && packagesParam.length() > 0) {
                    packages = packagesParam.split(":");
                } else {
                    packages = null;
                }
                // Without a list, any resolving app is accepted; if none is installed, a short
                // toast says no matching app is installed.
                if (packages == null) {
                    if (packageNames.size() > 0) {
                        activity.startActivity(intent);
                        return;
                    }
                    Toast.makeText(activity, TextRegistry.getText("端末に該当アプリが設置されていません。"), 0).show();
                    return;
                }
                // With a list, the first listed package that resolves the intent is pinned with
                // setPackage; e.g. packages=com.a:com.b with only com.b installed launches com.b.
                // If none matches, the same toast appears.
                for (String targetPackage : packages) {
                    if (packageNames.contains(targetPackage)) {
                        intent.setPackage(targetPackage);
                        activity.startActivity(intent);
                        return;
                    }
                }
                Toast.makeText(activity, TextRegistry.getText("端末に該当アプリが設置されていません。"), 0).show();
                return;
            }
            // From API 30 on, the intent is started with no resolver check and no package pinning,
            // so "packages" has no effect.
            activity.startActivity(intent);
            Log.i(TAG, "for targetSdkVersion30, run RalnevanProxyActivity directy.");
        }
    }

    /**
     * Refuses sub-resources whose scheme is file: or whose parse threw: the listener is completed
     * and the page is replaced by an empty document. Every other resource, scheme-less ones
     * included, goes to the superclass.
     */
    @Override
    public final void onLoadResource(WebView view, String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            uri = null;
        }
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null || !"file".equals(scheme.toLowerCase())) {
                super.onLoadResource(view, url);
                return;
            }
        }
        Log.e(TAG, "Could not load the resource url:" + url);
        if (this.resultListener != null) {
            this.resultListener.complete();
        }
        view.stopLoading();
        view.loadData("<html></html>", "text/html", null);
    }

    /**
     * Flushes cookies to storage, resets subclass state and stops the load timer. If
     * pendingTimeout was set and timeoutMillis is positive, it then arms one follow-up timer of a
     * fixed 3000 ms.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        CookieManager.getInstance().flush();
        resetState();
        cancelTimeout();
        if (this.pendingTimeout) {
            synchronized (this) {
                if (this.timer != null) {
                    cancelTimeout();
                }
                if (this.timeoutMillis > 0) {
                    // ハンドラ作成
                    this.handler = new Handler();
                    // タイムアウトタスク作成
                    this.timer = new Timer(false);
                    TimerTask task = new LoadTimeoutTask(this);
                    this.timer.schedule(task, 3000);
                }
            }
            // Cleared whether or not a timer was armed, so the follow-up happens at most once per
            // request.
            this.pendingTimeout = false;
        }
    }

    /**
     * For non-file: pages, re-arms the load timer and calls handlePageStarted. file: URLs and URLs
     * whose parse threw are refused as in onLoadResource: the listener is completed and an empty
     * page is loaded instead.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            uri = null;
        }
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null || !"file".equals(scheme.toLowerCase())) {
                int delayMillis = this.timeoutMillis;

                synchronized (this) {
                    // Any earlier timer is cancelled first, so each page start leaves at most one
                    // timer; with timeoutMillis at 0, the old timer is simply removed.
                    if (this.timer != null) {
                        cancelTimeout();
                    }
                    if (this.timeoutMillis > 0) {
                        // ハンドラ作成
                        this.handler = new Handler();
                        // タイムアウトタスク作成
                        this.timer = new Timer(false);
                        TimerTask task = new LoadTimeoutTask(this);
                        this.timer.schedule(task, (long) delayMillis);
                    }
                }
                handlePageStarted();
                super.onPageStarted(view, url, favicon);
                return;
            }
        }
        Log.e(TAG, "Could not load the url:" + url);
        if (this.resultListener != null) {
            this.resultListener.complete();
        }
        view.stopLoading();
        view.loadData("<html></html>", "text/html", null);
    }

    /**
     * Deprecated int-code error callback: completes the listener, resets state, stops the timer
     * and zeroes timeoutMillis so that following page starts arm no timer.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e(TAG, "onReceivedError" + errorCode + ":" + description);
        if (this.resultListener != null) {
            this.resultListener.complete();
        }
        resetState();
        cancelTimeout();
        this.timeoutMillis = 0;
        this.pendingTimeout = false;
    }

    /**
     * Answers HTTP authentication only with credentials the WebView already stores for this host
     * and realm, username first and then password; if there are none, the request is cancelled.
     */
    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
        if (credentials == null) {
            handler.cancel();
        } else {
            handler.proceed(credentials[0], credentials[1]);
        }
    }

    /**
     * Never proceeds past a certificate error: the request is cancelled, the listener (if any) is
     * completed after the cancel, and timeout state is reset as in onReceivedError.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.e(TAG, "onReceivedSslError:" + error.toString());
        Log.i(TAG, "Please check and correct your phone time and date.");
        if (this.resultListener != null) {
            LogoutCallback callback = this.resultListener;
            handler.cancel();
            callback.complete();
        } else {
            handler.cancel();
        }
        resetState();
        cancelTimeout();
        this.timeoutMillis = 0;
        this.pendingTimeout = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
        String host;
        boolean hostMatched;
        String url = request.getUrl().toString();
        CookieManager cookieManager = CookieManager.getInstance();
        try {
            String cookieHost = ((ServerSettings) ServerConfig.getInstance()).hostName;
        } catch (SDKException e) {
            Log.e(TAG, "ServerConfig is not initialized.", e);
        }
        StringBuilder cookieUrl = new StringBuilder();
        try {
            host = ((ServerSettings) ServerConfig.getInstance()).hostName;
        } catch (SDKException e2) {
            Log.e(TAG, "ServerConfig is not initialized.", e2);
            host = "";
        }
        cookieManager.getCookie(cookieUrl.append(host).append("/").toString());
        cookieManager.hasCookies();
        // resultListener is not cleared here, so each later navigation that carries please_login
        // repeats the steps below while the listener stays set.
        if (this.resultListener != null) {
            LogoutCallback callback = this.resultListener;
            // Completes the logout flow when the page the logout led to carries a please_login
            // parameter.
            if (UrlParamParser.parseUrlParams(url).containsKey("please_login")) {
                callback.loginController.setAutoLogin(true);
                CookieManager.getInstance().flush();
                Ralnevan.OnLogoutComplete logoutListener = callback.logoutListener;
                if (logoutListener != null) {
                    logoutListener.onSuccess();
                }
                // Dismiss window.
                DialogManager manager = DialogManager.getInstance();
                Dialog dialog = manager.dialog;
                // The dialog is dismissed and its reference dropped only while it is showing; a
                // hidden dialog stays referenced.
                if (dialog != null && dialog.isShowing()) {
                    manager.dialog.dismiss();
                    manager.dialog = null;
                }
            }
        }
        if (url == null) {
            // in this case, has not overridden it.
            // specified "override" false to WebView
            return false;
        } else if (url.startsWith("ngcore://")) {
            try {
                // The URL counts as handled even if its handler throws SDKException, which is only
                // logged.
                dispatchNgcoreUrl(webview, url);
            } catch (SDKException e3) {
                Log.e(TAG, "Unexpected exception is found.", e3);
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            handleMailtoLink(url);
            return true;
        } else {
            // A URL without a host is checked as ""; an SDKException from LoginController counts
            // as no match.
            host = Uri.parse(url).getHost();
            if (host == null) {
                host = "";
            }
            try {
                hostMatched = LoginController.getInstance().isValid(host);
            } catch (SDKException e4) {
                hostMatched = false;
            }
            if (hostMatched) {
                // in this case, has not overridden it.
                // specified "override" false to WebView
                return false;
            } else {
                try {
                    String serverHostname = "";
                    try {
                        serverHostname = ((ServerSettings) ServerConfig.getInstance()).hostName;
                    } catch (SDKException e7) {
                        Log.e(TAG, "ServerConfig is not initialized.", e7);
                    }
                    StringBuilder outRedirectUrl = new StringBuilder().append("https://");
                    outRedirectUrl.append(serverHostname);
                    outRedirectUrl.append("/_sdk_out?url=");
                    outRedirectUrl.append(URLEncoder.encode(url, "UTF-8"));
                    String str6 = outRedirectUrl.toString();
                    // Goes through loadUrl with a null callback, which also clears resultListener.
                    loadUrl(str6, null);
                    return true;
                } catch (UnsupportedEncodingException e7) {
                    return false;
                }
            }
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                // Integer.toHexString gives lower-case digits with no leading zeros (0x27 gives
                // "27"), so zeros are added in front up to four digits.
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Shows the server-connection-error dialog with one OK button and hands its result to
     * RetryCallback, which runs callback only when it is non-null. If ConfirmDialogController
     * cannot be obtained, the error is logged and no dialog appears.
     */
    public static void showConnectionAlert(LoadCallback callback) {
        String message = TextRegistry.getText("インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。");
        try {
            ConfirmDialogController.getInstance().show(TextRegistry.getText("サーバー接続エラー"), message, "OK", new RetryCallback(callback));
        } catch (SDKException e) {
            Log.e(TAG, "ConnectionAlertDialog initialize error:", e);
        }
    }

    public void dispatchNgcoreUrl(WebView webview, String url) throws SDKException {
        cancelTimeout();
        this.pendingTimeout = false;
        if (url.startsWith("ngcore:///session_callback")) {
            handleSessionCallback(url);
        } else if (url.startsWith("ngcore:///oauth_callback")) {
            handleOauthCallback(url);
        } else if (url.startsWith("ngcore:///login_session")) {
            handleLoginSession(url);
        } else if (url.startsWith("ngcore:///login_cancel")) {
            handleLoginCancel();
        } else if (url.startsWith("ngcore:///logout")) {
            handleLogout();
        } else if (url.startsWith("ngcore:///out")) {
            handleOutLink(url);
        } else if (url.startsWith("ngcore:///can_launch")) {
            // Replies with javascript:can_launch(n). n is 0 when nothing can launch; otherwise it
            // is the 1-based position in "packages" of the first installed package, or 1 when
            // there is no list and any app resolves the URL. A missing "url" sends no reply.
            Bundle bundle = UrlParamParser.parseUrlParams(url);
            if (bundle.containsKey("url")) {
                String targetPackages;
                int index;
                int canLaunchResult = 0;
                // From API 30 on, no lookup is made and the reply is always 0.
                if (Build.VERSION.SDK_INT < 30) {
                    List resolveInfoList;
                    Uri uri = Uri.parse(bundle.getString("url"));
                    Intent canLaunchIntent = new Intent("android.intent.action.VIEW", uri);
                    if (Build.VERSION.SDK_INT < 33) {
                        resolveInfoList = ActivityHolder.getInstance().getCurrentActivity().getPackageManager().queryIntentActivities(canLaunchIntent, 0);
                    } else {
                        resolveInfoList = ActivityHolder.getInstance().getCurrentActivity().getPackageManager().queryIntentActivities(canLaunchIntent, PackageManager.ResolveInfoFlags.of(0L));
                    }
                    ArrayList packageNames = new ArrayList();
                    Iterator it = resolveInfoList.iterator();
                    while (it.hasNext()) {
                        packageNames.add(((ResolveInfo) it.next()).activityInfo.packageName);
                    }
                    String[] packages = null;
                    if (bundle.containsKey("packages")) {
                        targetPackages = bundle.getString("packages");
                        if (!(targetPackages == null || targetPackages.length() <= 0)) {
                            packages = targetPackages.split(":");
                        }
                    }
                    if (packages != null) {
                        index = 0;
                        int packagesLen = packages.length;
                        int packageIndex = 0;
                        // E.g. packages=com.a:com.b:com.c with only com.b and com.c installed
                        // gives 2, since index counts the positions tried up to the first hit.
                        while (packageIndex < packagesLen) {
                            index++;
                            if (packageNames.contains(packages[packageIndex])) {
                                canLaunchResult = index;
                                break;
                            }
                            packageIndex++;
                        }
                    } else if (packageNames.size() > 0) {
                        canLaunchResult = 1;
                    }
                }
                index = canLaunchResult;
                webview.loadUrl("javascript:can_launch(" + index + ");");
            }
        } else if (url.startsWith("ngcore:///iab_purchase")) {
            handleIabPurchase(url);
        } else if (url.startsWith("ngcore:///webview_api")) {
            // Parameters come from the fragment, not the query; a missing fragment makes
            // parseQuery return null and no command is run.
            HashMap paramsMap = parseQuery(Uri.parse(url).getEncodedFragment());
            String command = paramsMap == null ? null : (String) paramsMap.get("command");
            // Only can_execute_onetime_command is answered, always with 1; other commands get no
            // reply.
            if (command != null && command.equals("can_execute_onetime_command")) {
                this.webView.loadUrl("javascript: recv_can_execute_onetime_command(1)");
            }
        } else if (url.startsWith("ngcore:///open_with_new_view")) {
            // Reads url from the fragment and loads it into this same WebView through loadUrl, so
            // the scheme check applies and resultListener is cleared.
            HashMap paramsMap = parseQuery(Uri.parse(url).getEncodedFragment());
            String URLString = paramsMap == null ? null : (String) paramsMap.get("url");
            if (URLString != null) {
                loadUrl(URLString, null);
            }
        } else if (url.startsWith("ngcore:///minimail_sent")) {
            handleMinimailSenderResponse();
        } else if (url.startsWith("ngcore:///diary_written")) {
            handleDiaryWriterResponse();
        } else if (url.startsWith("ngcore:///get_local_files")) {
            // Answers each comma-separated name in "names" with one javascript:setLocalFile(name,
            // dataUri or null) call, reading the image from this app's drawable resources.
            Context context = webview.getContext();
            Bundle params = UrlParamParser.parseUrlParams(url);
            String image_names = params.getString("names");
            if (image_names == null) {
                Log.i(TAG, "Failed to get image files' name");
                return;
            }
            for (String trim : image_names.split(",")) {
                boolean hasLandscapeVariant;
                String image_name_ext = trim.trim();
                String[] image_name_base = image_name_ext.split("\\.");
                // A name without exactly one dot, such as "logo" or "a.b.png", stops the whole
                // request: names before it have been answered already, and later ones get no
                // reply.
                if (image_name_base.length != 2) {
                    Log.i(TAG, "Failed to get image file's name");
                    return;
                }
                String name_base = image_name_base[0];
                // Only these two images have landscape variants, while the tablet suffix applies
                // to every name.
                if ("login_img".equals(name_base) || "nickname_img".equals(name_base)) {
                    hasLandscapeVariant = true;
                } else {
                    hasLandscapeVariant = false;
                }
                String ext = image_name_base[1];
                // e.g. login_img on a landscape tablet resolves to
                // ralnevan_custom_login_img_tablet_landscape.
                String resource_name = "ralnevan_custom_" + name_base;
                if (OrientationUtil.isTablet()) {
                    resource_name = resource_name + "_tablet";
                }
                if (OrientationUtil.isLandscape() && hasLandscapeVariant) {
                    resource_name = resource_name + "_landscape";
                }
                // getIdentifier returns 0 when no such drawable exists, which leads to a null
                // answer.
                int res_id = context.getResources().getIdentifier(resource_name, "drawable", context.getPackageName());
                Resources res = context.getResources();
                String result2;
                if (res == null || res_id == 0) {
                    Log.i(TAG, "Invalid resource.");
                    result2 = null;
                } else {
                    InputStream inputStream = res.openRawResource(res_id);
                    byte[] imageData = null;
                    if (inputStream != null) {
                        try {
                            imageData = new byte[inputStream.available()];
                            inputStream.read(imageData);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e22) {
                                e22.printStackTrace();
                            }
                        }
                    }
                    // Flag 2 is Base64.NO_WRAP, so the encoded data has no line breaks and fits in
                    // one JavaScript literal.
                    result2 = imageData != null ? Base64.encodeToString(imageData, 2) : null;
                }
                if (result2 == null) {
                    webview.loadUrl("javascript:setLocalFile('" + escapeJsString(image_name_ext) + "', null)");
                } else {
                    // E.g. a found login_img.png gives setLocalFile('login_img.png',
                    // 'data:image/png;base64,...'). The name and extension are escaped, and Base64
                    // text holds no quote or backslash.
                    webview.loadUrl("javascript:setLocalFile('" + escapeJsString(image_name_ext) + "', 'data:image/" + escapeJsString(ext) + ";base64," + result2 + "')");
                }
            }
        } else if (url.startsWith("ngcore:///login_sdk_out_callback")) {
            handleLoginSdkOutCallback(url);
        }
    }
}
