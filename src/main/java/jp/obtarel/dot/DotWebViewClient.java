/*
 * Bridges a JavaScript game page in a WebView with the native Android app and the Cocos2d-x
 * engine. Command lines of the form name{json} enter through dispatchNativeFunctions, which
 * handles each on mHandler's thread. It either calls native helpers (video, login, notifications,
 * purchases, ads, sharing) or forwards unknown names to the engine through callFromJavaScript.
 * Every answer is queued by registerCallback as a callCallback(id, payload); statement, and the
 * renderer timer calls callCallback about 30 times a second to evaluate the whole batch in the
 * page. Purchases run createTransaction, then continueTransaction, then closeTransaction, sharing
 * client, mDialog and mRequestHttpMethod and ending in notifyComplete.
 */
package jp.obtarel.dot;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.GameViewController;
import com.ralnevan.android.sphybrid.WGFError;
import com.ralnevan.android.sphybrid.utils.ClientInfo;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.obtarel.adjust.Adjust;
import jp.obtarel.platform.PlatformDashboardListener;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;
import jp.obtarel.platform.PlatformTrackingReceiver;
import jp.obtarel.platform.PlatformTransaction;
import jp.obtarel.platform.PlatformUser;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Besides dispatching commands, the class is the WebView's client, so it also sees page starts and
 * HTTP authentication requests for the game page.
 */
public class DotWebViewClient extends WebViewClient {
    private static final String TAG = "DotWebViewClient";

    /**
     * Holds the most recently constructed instance. The renderer timer callback flushes through
     * this field, so if a second client is ever built, ticks drain that client's queue instead of
     * the first one's.
     */
    public static DotWebViewClient sharedDotWebViewClient;

    private Dot appController;
    private GameViewController mGameViewController;
    private WebView mWebView;
    private VideoViewController videoViewController;
    private TwitterBridge twitterBridge;
    private String applicationId;

    /**
     * A Handler created with no Looper argument binds to the thread that constructs this client.
     * Every batch from dispatchNativeFunctions therefore runs on that thread, one posted batch
     * after another in arrival order.
     */
    private Handler mHandler = new Handler();
    /**
     * At most one polling timer is kept. reportProgressDownload cancels the previous one before
     * scheduling a new one, and the poller itself cancels and nulls it once the native total
     * reports a terminal value.
     */
    private Timer downloadTimer;
    /**
     * Callback id that receives the final result of a download, set by the
     * registerProgressDownload command. -1 means none is registered, and each terminal branch
     * resets it to -1 so the result is delivered at most once.
     */
    private int reportProgressResult = -1;
    /**
     * Filled from many threads (timer, HTTP and SDK callbacks, the handler) and drained by
     * callCallback on the renderer timer. The synchronized wrapper guards add, and callCallback
     * also locks the list while iterating and clearing, so no entry added meanwhile is lost.
     */
    private List<String> commandQueue = Collections
            .synchronizedList(new ArrayList<String>());

    /**
     * Progress dialog built lazily and reused across the purchase flow. The purchaseItem branch
     * and closeTransaction show it with different messages, while continueTransaction and
     * notifyComplete dismiss it.
     */
    private ProgressDialog mDialog;
    private TranslucentGLSurfaceView mGLView;
    /**
     * Receives the parsed arguments of every websocket command; the same instance lives as long as
     * this client.
     */
    private WebSocketJSBridge wsBridge = new WebSocketJSBridge();

    // purchase properties
    private AsyncHttpClient client;
    /**
     * Chosen once per purchaseItem and read by both createTransaction and closeTransaction, so the
     * create and close requests of one purchase use the same verb. The client field above is
     * likewise replaced per purchase and shared by both requests.
     */
    private String mRequestHttpMethod = "GET";

    /**
     * Target tick rate for flushing queued callbacks; 1000 / 30.0 is 33.33, which the constructor
     * truncates to a 33 ms interval.
     */
    private static final double TIMER_FRAME_RATE = 30.0;

    /**
     * Numeric codes reported as errorCode in the payload built by notifyComplete. FAILED covers
     * network, server and platform errors; CANCELED is used only for a user cancel in
     * continueTransaction.
     */
    public static int ERROR_CODE_PURCHASING_FAILED = 10002;
    public static int ERROR_CODE_PURCHASING_CANCELED = 10003;

    /**
     * Must be constructed before anything can be flushed, because it both publishes the static
     * instance and installs the renderer callback that drives callCallback.
     */
    public DotWebViewClient(Dot appController, GameViewController mGameViewController, WebView mWebView, TranslucentGLSurfaceView mGLView, VideoViewController videoViewController, TwitterBridge twitterBridge) {
        sharedDotWebViewClient = this;

        this.appController = appController;
        this.mGameViewController = mGameViewController;
        this.mWebView = mWebView;
        this.mGLView = mGLView;
        this.videoViewController = videoViewController;
        this.twitterBridge = twitterBridge;

        // The cast happens after the division, so the interval is (long) 33.33 = 33 milliseconds
        // rather than a rounded value.
        Cocos2dxRenderer.setWebViewInterval((long) (1000 / TIMER_FRAME_RATE));
        Cocos2dxRenderer.setWebViewCallback(new Cocos2dxRenderer.OnTimerCallback() {

            @Override
            public void onTimeOut() {
                // Goes through the static field rather than the enclosing instance, so the flush
                // target is whichever client was constructed last.
                sharedDotWebViewClient.callCallback();
            }

        });
    }

    /**
     * Polls the native download counters on a background Timer and turns them into progress
     * callbacks for callbackId and one final callback for reportProgressResult. A total of -1, -2
     * or -3 is terminal, and a positive downloaded size produces a progress report. Anything else,
     * such as a total of 0 before the download begins, leaves the timer polling.
     */
    private void reportProgressDownload(final int callbackId) {
        // Reset state of download.
        updateCProxyDownload(0, 0);

        // Cancel timer if it was still running.
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }

        // Each call starts a fresh timer, so only the callback id from the most recent
        // progressDownloadInit receives progress. The schedule is a 120 ms initial delay, then a
        // run every 370 ms.
        downloadTimer = new Timer();
        downloadTimer.schedule(new TimerTask() {
            // Starts at 2 so the very first progress tick for a large download already passes the
            // getTimerLoopCnt() > 1 test and reports at once.
            private int timerLoopCnt = 2;

            @Override
            public void run() {
                int totalSize = 0;
                int downloadSize = 0;

                // While the video state is not STOPPED, downloadSize stays 0, so the progress
                // branch is skipped and only the terminal totals are acted on. Progress reports
                // resume once the state returns to STOPPED.
                if (videoViewController.getVideoState() == VideoViewController.State.STOPPED) {
                    totalSize = getCProxyDownloadTotal();
                    downloadSize = getCProxyDownloadDone();
                } else {
                    totalSize = getCProxyDownloadTotal();
                }

                if (totalSize == -1) {
                    // Download completed successfully.
                    if (downloadTimer != null) {
                        downloadTimer.cancel();
                        downloadTimer = null;
                    }
                    // Completion with no registered result id only stops the timer. When one is
                    // registered, registerCallback receives null, which String.format writes as
                    // the word null, e.g. callCallback(4, null);.
                    if (reportProgressResult >= 0) {
                        registerCallback(reportProgressResult, null);
                        reportProgressResult = -1;
                    }
                } else if (downloadSize > 0) {
                    // Download in progress.
                    if (totalSize < 7340032 || (totalSize >= 7340032 && getTimerLoopCnt() > 1)) {
                        // Throttles large downloads. Below 7340032, every tick reports, about
                        // every 370 ms. At or above it, the counter is reset to 0 after a report
                        // and then incremented to 1. The next tick sees 1, does not report and
                        // raises it to 2, and the tick after reports again, so large downloads
                        // report about every 740 ms.
                        String data = String
                                .format(Locale.US,
                                        "{\"total_size\":%d, \"downloaded_size\":%d}",
                                        totalSize, downloadSize);
                        // E.g. totalSize 1000 and downloadSize 250 give {"total_size":1000,
                        // "downloaded_size":250}; Locale.US keeps the digits in ASCII form
                        // regardless of device locale.
                        registerCallback(callbackId, data);
                        setTimerLoopCnt(0);
                    }
                    setTimerLoopCnt(getTimerLoopCnt() + 1);
                } else {
                    // Reached when nothing has been downloaded yet; totals other than -2 and -3
                    // here fall through without action and the next tick polls again.
                    if (totalSize == -2) {
                        // Download failed.
                        if (downloadTimer != null) {
                            downloadTimer.cancel();
                            downloadTimer = null;
                        }
                        if (reportProgressResult >= 0) {
                            // The failure text is handed to registerCallback unchanged and the
                            // result id is cleared, so a later terminal tick finds no id to report
                            // to.
                            String data = String
                                    .format(Locale.US,
                                            "CProxy: multi_precache failed::Download failed");
                            registerCallback(reportProgressResult, data);
                            reportProgressResult = -1;
                        }
                    } else if (totalSize == -3) {
                        // Extracting bundle failed.
                        if (downloadTimer != null) {
                            downloadTimer.cancel();
                            downloadTimer = null;
                        }
                        // Same handling as the download failure branch, with its own message, for
                        // a total of -3.
                        if (reportProgressResult >= 0) {
                            String data = String
                                    .format(Locale.US,
                                            "CProxy: multi_precache failed::Extract bundle failed");
                            registerCallback(reportProgressResult, data);
                            reportProgressResult = -1;
                        }
                    }
                }
            }

            // Accessors keep the counter private to this anonymous task. Each scheduled task has
            // its own counter, so a restarted poll starts again from 2.
            public int getTimerLoopCnt() {
                return timerLoopCnt;
            }

            public void setTimerLoopCnt(int timerLoopCnt) {
                this.timerLoopCnt = timerLoopCnt;
            }
        }, 120, 370);
    }

    /**
     * Entry point for commands from the page. The string holds one command per line, each written
     * as name{json}, and the whole batch is posted to mHandler and handled line by line in order.
     * Results are never returned directly: handlers call registerCallback with a callback id taken
     * from the arguments.
     */
    public void dispatchNativeFunctions(final String commands) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A line with no '{' makes indexOf return -1 and substring throw, which ends the
                // Runnable and leaves the later lines of that batch unhandled. String.split drops
                // only trailing empty strings.
                final String[] funcs = commands.split("\n");
                for (String funcAndArgs : funcs) {
                    final String funcName = funcAndArgs.substring(0, funcAndArgs.indexOf("{"));
                    // getArgsAsMap returns an empty map when the JSON fails to parse, so branches
                    // that read a required key, such as doConfirm here, then call a method on
                    // null. Each command's required keys must be present.
                    if (funcName.equals("exitApplication")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        boolean doConfirm = argsmap.get("doConfirm").equals("true");
                        // The second argument distinguishes this command from finishApplication,
                        // which passes true with the same doConfirm parsing.
                        appController.exitApplication(doConfirm, false);

                    } else if (funcName.equals("progressDownloadInit")) {
                        final Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // The callback id must be an integer string; {"callback":"12"} and
                        // {"callback":12} both give 12, since getArgsAsMap turns every value into
                        // a string.
                        reportProgressDownload(callbackId);

                    } else if (funcName.equals("registerProgressDownload")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        // May arrive before or after progressDownloadInit. The poller reads the
                        // field on every terminal tick, and a new registration overwrites one not
                        // yet consumed.
                        reportProgressResult = Integer.parseInt(argsmap.get("callback"));

                    } else if (funcName.equals("forceLoadPath")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String path = argsmap.get("path");
                        // The relative path becomes a game server URL; clearCache(true) also drops
                        // disk cache files, so the page is fetched again rather than served from
                        // cache.
                        final String url = AppConfig.makeGameServerURL(path);
                        mWebView.clearCache(true);
                        mWebView.loadUrl(url);

                    } else if (funcName.equals("redrawWebView")) {
                        mWebView.invalidate();

                    } else if (funcName.equals("setRalnevanButtonVisible")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String visible = argsmap.get("visible");
                        // Only the exact string true shows the button, always in the top-right
                        // corner; any other value, including false, hides it.
                        if (visible.equals("true")) {
                            mGameViewController.showRalnevanButton(GameViewController.CornerType.TOP_RIGHT);

                        } else {
                            mGameViewController.hideRalnevanButton();
                        }

                    } else if (funcName.equals("playVideo")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // Checks the assets first, then the native cache. For example, file op01
                        // gives Content/lang/video/op01.m4v, and if openFd succeeds the asset
                        // plays with fromCache false. An IOException falls back to
                        // getCachedFilePath("/Content/lang/video/op01.m4v"), and an empty answer
                        // sends {"fileNotExist":true} and moves to the next line. Any other
                        // exception skips the command with no callback.
                        String videoPath = "Content/lang/video/" + argsmap.get("file") + ".m4v";
                        boolean fromCache = true;
                        try {
                            appController.getAssets().openFd(videoPath).close();
                            fromCache = false;
                        } catch (IOException e) {
                            // try cached file
                            videoPath = DotWebViewClient.getCachedFilePath("/" + videoPath);
                            if (videoPath.length() == 0) {
                                registerCallback(callbackId, "{\"fileNotExist\":true}");
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        // Set volume to background music volume.
                        videoViewController.setVolume(Cocos2dxHelper.getBackgroundMusicVolume());
                        // A volume argument, parsed as a float such as "0.5", replaces the
                        // music-volume default set just above; without it the default stands.
                        String volumeString = argsmap.get("volume");
                        if (volumeString != null) {
                            float volume = Float.parseFloat(volumeString);
                            videoViewController.setVolume(volume);
                        }

                        // The completion Runnable sends an empty object to the same callback id;
                        // the third argument 0 is passed through unchanged.
                        videoViewController.playFromWebView(videoPath, fromCache, 0,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        registerCallback(callbackId, "{}");
                                    }
                                });

                    } else if (funcName.equals("stopVideo")) {
                        videoViewController.stop();

                    } else if (funcName.equals("pauseVideo")) {
                        videoViewController.pauseFromWebview();

                    } else if (funcName.equals("resumeVideo")) {
                        videoViewController.replayFromWebview();

                    } else if (funcName.equals("canOpenExternalURL")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String url = argsmap.get("url");
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // No answer is sent here; appController receives the callback id and
                        // reports through it.
                        appController.canOpenExternalURL(url, callbackId);

                    } else if (funcName.equals("openExternalURL")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String path = argsmap.get("url");
                        appController.openExternalURL(path);

                    } else if (funcName.equals("syncPersistentCookie")) {
                        PersistentCookie.saveCookies();

                    } else if (funcName.equals("ralnevanLogin")) {
                        // Login flags are cleared before any argument is read. The path is empty
                        // when absent, otherwise expanded to a game server URL. The callback id is
                        // stored in a static field only when given, so an earlier id stays in
                        // place otherwise. The long-lived session is cleared before tryLogin, so
                        // the login does not reuse it.
                        PlatformProxyUtil.clearLoginFlags();

                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String _path = argsmap.get("path");
                        String path = "";
                        if (_path != null && !_path.isEmpty()) {
                            path = AppConfig.makeGameServerURL(_path);
                        }

                        String callbackIdStr = argsmap.get("callback");
                        if (callbackIdStr != null) {
                            PlatformProxyUtil.LoginCallbackId = Integer.parseInt(callbackIdStr);
                        }

                        DotLoginSession.clearLongLivedSession();
                        DotLoginSession.tryLogin(appController, path);

                    } else if (funcName.equals("ralnevanLogout")) {
                        DotLoginSession.tryLogout(appController);

                    } else if (funcName.equals("clearMemoryCache")) {
                        mWebView.clearCache(true);

                    } else if (funcName.equals("setPasteboard")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String text = argsmap.get("text");
                        // getSystemService returns android.content.ClipboardManager, which extends
                        // the older android.text.ClipboardManager, so the cast holds; setText
                        // replaces the clipboard contents.
                        ClipboardManager clipboard = (ClipboardManager) appController
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text);

                    } else if (funcName.equals("checkInstalled")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String packageName1 = argsmap.get("packageName1");
                        String packageName2 = argsmap.get("packageName2");
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // Both package names are passed through as given, either one null when
                        // absent; appController reports the result through callbackId.
                        appController.checkInstalled(packageName1, packageName2, callbackId);

                    } else if (funcName.equals("intentShare")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String text = argsmap.get("text");
                        String packageName = argsmap.get("packageName");
                        appController.intentShare(text, packageName);

                    } else if (funcName.equals("executeUserUpgrade")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        PlatformProxyUtil.executeUserUpgrade(appController, callbackId);

                    } else if (funcName.equals("peopleGetCurrentUser")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        PlatformProxyUtil.peopleGetCurrentUser(appController, callbackId);

                    } else if (funcName.equals("callLocalNotification")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String text = argsmap.get("text");
                        String title = argsmap.get("title");
                        String message = argsmap.get("message");
                        // badgeNumber and id must parse as ints. time is parsed as a double and
                        // truncated, e.g. "1500.9" becomes 1500. Boolean.parseBoolean yields true
                        // only for "true" in any letter case, so missing flags mean false.
                        int badgeNumber = Integer.parseInt(argsmap.get("badgeNumber"));
                        int id = Integer.parseInt(argsmap.get("id"));
                        long time = (long) Double.parseDouble(argsmap.get("time"));
                        boolean isRemoveNotify
                                = Boolean.parseBoolean(argsmap.get("isRemoveNotify"));
                        boolean isRemoveAllNotify
                                = Boolean.parseBoolean(argsmap.get("isRemoveAllNotify"));
                        LocalNotificationReceiver.callLocalNotification(
                                appController, time, id, text, title, message,
                                badgeNumber, isRemoveNotify, isRemoveAllNotify);

                    } else if (funcName.equals("cancelLocalNotification")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int id = Integer.parseInt(argsmap.get("id"));
                        LocalNotificationReceiver.cancelLocalNotification(appController, id);

                    } else if (funcName.equals("setIconBadgeNumber")) {
                        // Android does not implement this function.

                    } else if (funcName.equals("getRemoteNotificationsEnabled")) {
                        final Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // Payloads look like {"success":true, "enabled":false}. The no-argument
                        // onSuccess sends nothing, so the page is answered only through the
                        // boolean success or the error path.
                        PlatformProxy.getRemoteNotificationsEnabled(new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                //Nothing to do?
                            }

                            @Override
                            public void onSuccess(boolean enabled) {
                                call(true, enabled);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                if (Log.isShowDebugLog()) {
                                    Log.w(TAG, "getRemoteNotificationsEnabled error"
                                            + error.getDescription());
                                }
                                // On error both fields are false; the success field is what tells
                                // an error apart from notifications that are simply disabled.
                                call(false, false);
                            }

                            private void call(boolean success, boolean enabled) {
                                String data = String
                                        .format(Locale.US,
                                                "{\"success\":%b, \"enabled\":%b}",
                                                success, enabled);
                                registerCallback(callbackId, data);
                            }
                        });

                    } else if (funcName.equals("setRemoteNotificationsEnabled")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        // A missing or non-true enabled argument turns notifications off.
                        Boolean enabled = Boolean.parseBoolean(argsmap.get("enabled"));
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        PlatformProxy.setRemoteNotificationsEnabled(enabled,
                                new PlatformSuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        call(true);
                                    }

                                    @Override
                                    public void onError(PlatformError error) {
                                        if (Log.isShowDebugLog()) {
                                            Log.w(TAG, "setRemoteNotificationsEnabled error"
                                                    + error.getDescription());
                                        }
                                        call(false);
                                    }

                                    // The payload is {"success":true} or {"success":false}.
                                    private void call(boolean success) {
                                        String data = String
                                                .format(Locale.US,
                                                        "{\"success\":%b}",
                                                        success);
                                        registerCallback(callbackId, data);
                                    }
                                });

                    } else if (funcName.equals("purchaseItem")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        // A new HTTP client with basic auth is created per purchase. The mask view
                        // and dialog are shown before the network check, so every exit path,
                        // including the offline one below, goes through notifyError or
                        // notifySuccess, which dismiss the dialog and remove the mask.
                        client = NetworkUtil.createAsyncHttpClientWithBasicAuth(appController);

                        // add mask view
                        appController.getGameViewController().addMaskView();

                        if (mDialog == null) {
                            mDialog = new ProgressDialog(appController);
                            mDialog.setCancelable(false);
                        }
                        mDialog.setMessage("Creating transaction...");
                        mDialog.show();

                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // Offline purchases fail immediately with ERROR_CODE_PURCHASING_FAILED and
                        // no request is sent.
                        if (!NetworkUtil.isNetworkConnectedOrConnecting(appController)) {
                            WGFError err = new WGFError(ERROR_CODE_PURCHASING_FAILED,
                                    "network connection is unavailable");
                            notifyError(err, callbackId);
                            continue;
                        }
                        String createTransactionURL = AppConfig
                                .makeGameServerURL(argsmap.get("create_transaction_path"));
                        String closeTransactionURL = AppConfig
                                .makeGameServerURL(argsmap.get("close_transaction_path"));
                        // The single-argument URLDecoder.decode uses the platform default charset;
                        // e.g. a%20b%2Bc becomes a b+c, and a plain + becomes a space.
                        String itemData = URLDecoder
                                .decode(argsmap.get("billing_params"));
                        String method = argsmap.get("method");

                        if (Log.isShowDebugLog()) {
                            Log.i("PurchaseItemCommand",
                                    "execute PurchaseItemCommand");
                        }
                        // Only the exact string POST selects POST; any other value, such as post,
                        // selects GET. The method key must be present.
                        mRequestHttpMethod = method.equals("POST") ? "POST" : "GET";
                        createTransaction(createTransactionURL,
                                closeTransactionURL, itemData, callbackId);

                    } else if (funcName.equals("getBalance")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));

                        // The offline check comes first, so getBalance is not called without a
                        // network; the reason text is fixed.
                        if (!NetworkUtil.isNetworkConnectedOrConnecting(appController)) {
                            registerCallback(callbackId,
                                    "{ \"success\":false,"
                                    + "\"reason\":\"Couldn't start a game, network unstable.\"}");
                            continue;
                        }
                        PlatformProxy.getBalance(new PlatformSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                //Nothing to do?
                            }

                            @Override
                            public void onSuccess(int gold) {
                                // The balance is sent as a quoted string, e.g. 120 becomes {
                                // "success":true,"balance":"120"}.
                                String data = "{ \"success\":true,\"balance\":\"" + gold + "\"}";
                                registerCallback(callbackId, data);
                            }

                            @Override
                            public void onError(PlatformError error) {
                                // The platform's error description is placed between quotes as it
                                // is.
                                String data = "{ \"success\":false,\"reason\":\""
                                        + error.getDescription() + "\"}";
                                registerCallback(callbackId, data);
                            }
                        });

                    } else if (funcName.equals("showBalanceLabel")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        if (Log.isShowDebugLog()) {
                            Log.i("ShowBalanceButton", "input" + argsmap.toString());
                        }
                        // All eight numbers are required integer strings. The rectangle and the
                        // ARGB components go straight to the controller together with align, which
                        // may be null.
                        int left = Integer.parseInt(argsmap.get("left"));
                        int top = Integer.parseInt(argsmap.get("top"));
                        int width = Integer.parseInt(argsmap.get("width"));
                        int height = Integer.parseInt(argsmap.get("height"));
                        int alpha = Integer.parseInt(argsmap.get("alpha"));
                        int red = Integer.parseInt(argsmap.get("red"));
                        int green = Integer.parseInt(argsmap.get("green"));
                        int blue = Integer.parseInt(argsmap.get("blue"));
                        String align = argsmap.get("align");
                        mGameViewController.showBalanceLabel(
                                new WGFViewRect(left, top, width, height),
                                alpha, red, green, blue, align);

                    } else if (funcName.equals("hideBalanceLabel")) {
                        mGameViewController.hideBalanceLabel();

                    } else if (funcName.equals("openBankDialog")) {
                        mGameViewController.openBankDialog();

                    } else if (funcName.equals("ralnevanContact")) {
                        PlatformProxy.platformContact();

                    } else if (funcName.equals("ralnevanLegal")) {
                        PlatformProxy.platformLegal();

                    } else if (funcName.equals("ralnevanProfile")) {
                        // Works in two steps: the current user is fetched first, and only its
                        // success callback opens the profile for that user's id. No callback id is
                        // involved, so the page gets no answer.
                        PlatformProxy.getCurrentUser(new PlatformSuccessCallback() {
                          @Override
                          public void onSuccess() {
                            //Nothing to do?
                          }

                          @Override
                          public void onSuccess(PlatformUser user) {
                            PlatformProxy.openUserProfile(appController, user.getId(),
                              new PlatformSuccessCallback() {
                                @Override
                                public void onSuccess() {
                                  //Nothing to do?
                                }
                              });
                          }
                        });

                    } else if (funcName.equals("showCommunity")) {
                        PlatformProxy.showCommunity(appController, new PlatformSuccessCallback() {
                          @Override
                          public void onSuccess() {
                            //Nothing to do?
                          }
                        });

                    } else if (funcName.equals("clientInfo")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        Map<String, String> version = ClientInfo.getClientVersion(appController);
                        // Fields are joined by string concatenation. login is an unquoted boolean
                        // from PlatformProxyUtil.Logined, isUse16_9 is always false, and verCode
                        // and verName come from the map returned by ClientInfo.getClientVersion.
                        String data = "{"
                                + " \"marketCode\":\""
                                + PlatformProxy.getMarketCode()
                                + "\","
                                + "\"login\":"
                                + PlatformProxyUtil.Logined
                                + ", \"isUse16_9\":"
                                + false
                                + ", \"sdkVer\":\""
                                + PlatformProxy.getSdkVersion()
                                + "\", \"verCode\":\""
                                + version.get("versionCode")
                                + "\","
                                + " \"verName\":\""
                                + version.get("versionName")
                                + "\", \"buildVer\":\"ff-release_202510240455\"}";
                        registerCallback(callbackId, data);
                    } else if (funcName.equals("setIsEnableTouchEvent")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        Boolean isEnable = Boolean.parseBoolean(argsmap.get("isEnable"));
                        // The flag is set on the Java view, and the same command line is also
                        // forwarded to the engine, so both layers see the change. Forwarding goes
                        // through queueEvent, as for unknown commands.
                        mGLView.setIsEnableTouchEvent(isEnable);
                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                String breadcrumbs = callFromJavaScript(funcAndArgs);
                                if (breadcrumbs != null && !breadcrumbs.isEmpty()) {
                                    DotCrittercism.leaveBreadcrumb(breadcrumbs);
                                }
                            }
                        });

                    } else if (funcName.equals("easylogin")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String _callbackId = argsmap.get("callback");
                        // EasyLogin is set before any check, and a missing callback defaults to id
                        // 0. With a path, the login completes at once against that URL. Otherwise
                        // nickname, birthday and an integer gender go to easyLoginInput.
                        PlatformProxyUtil.EasyLogin = true;
                        final int callbackId = _callbackId != null ? Integer.parseInt(_callbackId) : 0;
                        String _path = argsmap.get("path");
                        String path = "";

                        if (_path != null && !_path.isEmpty()) {
                            path = AppConfig.makeGameServerURL(_path);
                            DotLoginSession.onLoginComplete(appController, path);
                        } else {
                            String nickname = argsmap.get("nickname");
                            String birthday = argsmap.get("birthday");
                            int sex = Integer.parseInt(argsmap.get("gender"));
                            PlatformProxy.easyLoginInput(nickname, birthday, sex, new PlatformSuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    // The no-argument success is reported to the page as a
                                    // failure.
                                    registerCallback(callbackId, "{ \"success\":false}");
                                }

                                @Override
                                public void onSuccess(String ralnevanUser) {
                                    // The user string is placed between the braces unquoted, so it
                                    // must be key/value text; e.g. "id":"7" gives {
                                    // "success":true,"id":"7"}. After reporting, tryLogin runs
                                    // with an empty path.
                                    String data = "{ \"success\":true,"
                                            + ralnevanUser
                                            + "}";
                                    registerCallback(callbackId, data);
                                    DotLoginSession.tryLogin(appController, "");
                                }

                                @Override
                                public void onError(PlatformError error) {
                                    // The error description is likewise inserted unquoted after
                                    // the success field.
                                    String data = "{ \"success\":false,"
                                            + error.getDescription()
                                            + "}";
                                    registerCallback(callbackId, data);
                                }
                            });
                        }

                    } else if (funcName.equals("showGameView")) {
                        appController.hideAndUnloadGameSplash();

                    } else if (funcName.equals("setRemoteDebugLog")) {
                        Log.setDebugLogFlag(Log.printLocation.printLog_Remote);

                    } else if (funcName.equals("websocket")) {
                        try {
                            // The full argument object goes to wsBridge; a parse error is printed
                            // and the command is dropped with no callback.
                            wsBridge.parse(getArgsAsJSON(funcAndArgs));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (funcName.equals("setRalnevanDashboardListener")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        // Three callback ids are required. Open and dismiss events send {} to
                        // their ids. The registration result goes to onErrorCallbackId as
                        // {"error":false} on success or {"error":true} on error.
                        final int onOpenCallbackId
                                = Integer.parseInt(argsmap.get("onOpenCallback"));
                        final int onDismissCallbackId
                                = Integer.parseInt(argsmap.get("onDismissCallback"));
                        final int onErrorCallbackId
                                = Integer.parseInt(argsmap.get("onErrorCallback"));
                        PlatformProxy.setPlatformDashboardListener(
                                new PlatformDashboardListener() {
                                    @Override
                                    public void onReceiveDashboardOpen() {
                                        registerCallback(onOpenCallbackId, "{}");
                                    }

                                    @Override
                                    public void onReceiveDashboardDismiss() {
                                        registerCallback(onDismissCallbackId, "{}");
                                    }
                                }, new PlatformSuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        call(false);
                                    }

                                    @Override
                                    public void onError(PlatformError error) {
                                        if (Log.isShowDebugLog()) {
                                            Log.w(TAG, "addPlatformDashboardListener: "
                                                    + error.getDescription());
                                        }
                                        call(true);
                                    }

                                    private void call(boolean hasError) {
                                        String data = String
                                                .format(Locale.US,
                                                        "{\"error\":%b}",
                                                        hasError);
                                        registerCallback(onErrorCallbackId, data);
                                    }
                                });

                    } else if (funcName.equals("resetRalnevanDashboardListener")) {
                        PlatformProxy.resetPlatformDashboardListener();

                    } else if (funcName.equals("postToSocialService")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String service = argsmap.get("service");
                        String message = argsmap.get("text");
                        String url = argsmap.get("url");
                        String imageUrl = argsmap.get("imageURL");
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // Only the service value twitter is handled; any other service does
                        // nothing and sends no callback.
                        if (service.equals("twitter")) {
                            TwitterBridge.showTweetDialog(appController,
                                    message, url, imageUrl, new TwitterBridge.DialogCallback() {
                                        @Override
                                        public void onSuccess() {
                                            call(true, 0);
                                        }

                                        @Override
                                        public void onCanceled() {
                                            call(false, 1);
                                        }

                                        @Override
                                        public void onError() {
                                            call(false, 2);
                                        }

                                        // Success sends {"done":true}, a cancel sends
                                        // {"done":false, "errorCode":1} and an error sends
                                        // {"done":false, "errorCode":2}. errorCode 0 is the only
                                        // case that omits the code.
                                        private void call(boolean done, int errorCode) {
                                            String data;
                                            if (errorCode == 0) {
                                                data = String
                                                        .format(Locale.US,
                                                                "{\"done\":%b}",
                                                                done);
                                            } else {
                                                data = String
                                                        .format(Locale.US,
                                                                "{\"done\":%b, \"errorCode\":%d}",
                                                                done, errorCode);
                                            }
                                            registerCallback(callbackId, data);
                                        }
                                    });
                        }

                    } else if (funcName.equals("storeTwitterAccessToken")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // An existing token answers success at once without starting
                        // authorization.
                        if (twitterBridge.hasAccessToken()) {
                            registerCallback(callbackId, "{\"success\":true}");
                        } else {
                            twitterBridge.authorize(new TwitterBridge.Callback() {
                                @Override
                                public void onSuccess() {
                                    call(true);
                                }

                                @Override
                                public void onError() {
                                    call(false);
                                }

                                private void call(boolean success) {
                                    String data = String
                                            .format(Locale.US,
                                                    "{\"success\":%b}",
                                                    success);
                                    registerCallback(callbackId, data);
                                }
                            });
                        }

                    } else if (funcName.equals("clearTwitterAccessToken")) {
                        twitterBridge.clearAccessToken();

                    } else if (funcName.equals("hasTwitterAccessToken")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        String data = String
                                .format(Locale.US,
                                        "{\"hasToken\":%b}",
                                        twitterBridge.hasAccessToken());
                        registerCallback(callbackId, data);

                    } else if (funcName.equals("getTwitterScreenName")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        twitterBridge.getAccountName(new TwitterBridge.CallbackWithArgs() {
                            @Override
                            public void onSuccess(Object... objects) {
                                // Only a String first element is reported; any other first element
                                // yields no callback. The name is placed inside quotes as it is,
                                // e.g. {"success":true, "name":"abc"}.
                                Object arg = objects[0];
                                if (arg instanceof String) {
                                    String name = (String) arg;
                                    call(true, name);
                                }
                            }

                            @Override
                            public void onError(Object... objects) {
                                call(false, "");
                            }

                            private void call(Boolean success, String name) {
                                String data = String.format(Locale.US,
                                        "{\"success\":%b, \"name\":\"%s\"}",
                                        success, name);
                                registerCallback(callbackId, data);
                            }
                        });
                    } else if (funcName.equals("getRemoteNotificationLog")) {

                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // With no stored info, null is sent, giving callCallback(id, null);.
                        // Otherwise status is quoted and extras is inserted raw, so extras must
                        // already be JSON text. The info is cleared afterwards, so each log is
                        // delivered once.
                        String data = null;
                        if (appController.getRemoteNotificationInfo() != null) {
                            Object[] objs = new Object[] {
                                    appController.getRemoteNotificationInfo().status,
                                    appController.getRemoteNotificationInfo().extras };
                            data = String.format(Locale.US,
                                    "{\"status\":\"%s\", \"extras\":%s}", objs);
                            appController.clearRemoteNotificationInfo();
                        }
                        registerCallback(callbackId, data);

                    } else if (funcName.equals("webViewInfo")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // progress is quoted and callState is inserted unquoted, e.g. {
                        // "progress":"100","callState":0}.
                        String data = "{ \"progress\":\""
                                + appController.getWebViewProgress()
                                + "\"," + "\"callState\":"
                                + appController.getCallState() + "}";
                        registerCallback(callbackId, data);

                    } else if (funcName.equals("isNetworkEnable")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        String data;
                        if (NetworkUtil.isNetworkConnectedOrConnecting(appController)) {
                            data = "{ \"isConnected\":true}";
                        } else {
                            data = "{ \"isConnected\":false}";
                        }
                        registerCallback(callbackId, data);

                    } else if (funcName.equals("finishApplication")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        boolean doConfirm = argsmap.get("doConfirm").equals("true");
                        appController.exitApplication(doConfirm, true);

                    } else if (funcName.equals("openPlayerInviter")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String message = argsmap.get("message");
                        String imageUrl = argsmap.get("imageUrl");
                        final int onInviteSentCallbackId
                                = Integer.parseInt(argsmap.get("onInvitedCallBack"));
                        final int onDismissCallbackId
                                = Integer.parseInt(argsmap.get("onDismissCallback"));
                        // Ids are joined with "," between quotes, e.g. [a, b] gives {
                        // "invitedIds":["a","b"]}; an empty list gives [""]. Dismissal sends {}.
                        PlatformProxy.openPlayerInviter(message, imageUrl,
                                new PlatformSuccessCallback() {
                                    @Override
                                    public void onInviteSent(List<String> userIds) {
                                        StringBuilder builder = new StringBuilder();
                                        for (String userId : userIds) {
                                            if (builder.length() > 0) {
                                                builder.append("\",\"");
                                            }
                                            builder.append(userId);
                                        }
                                        String data = "{ \"invitedIds\":"
                                                    + "[\"" + builder.toString() + "\"]}";
                                        registerCallback(onInviteSentCallbackId, data);
                                    }

                                    @Override
                                    public void onDismiss() {
                                        registerCallback(onDismissCallbackId, "{}");
                                    }
                                });

                    } else if (funcName.equals("userInfo")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // Handled exactly like peopleGetCurrentUser.
                        PlatformProxyUtil.peopleGetCurrentUser(appController, callbackId);

                    } else if (funcName.equals("getUrlSchemeLog")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        Dot.UrlschemeInfo info = appController.getUrlschemeInfo();
                        String data = null;
                        // The stored query text is inserted unquoted, so it must already be JSON;
                        // a missing or empty query sends null. Nothing is cleared here;
                        // clearUrlSchemeLog does that.
                        if (info != null && !TextUtils.isEmpty(info.query)) {
                            data = String.format(Locale.US, "{\"query\":%s}", info.query);
                        }
                        registerCallback(callbackId, data);

                    } else if (funcName.equals("clearUrlSchemeLog")) {
                        // The log is cleared before arguments are read, so it is cleared even
                        // without a callback. The success answer is sent only if a non-empty
                        // callback id was given.
                        appController.clearUrlschemeInfo();
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String callbackIdString = argsmap.get("callback");
                        if (callbackIdString != null && !callbackIdString.isEmpty()) {
                            int callbackId = Integer.parseInt(callbackIdString);
                            String data = String.format(Locale.US, "{\"success\":true}");
                            registerCallback(callbackId, data);
                        }

                    } else if (funcName.equals("launchExternalApplication")) {
                        Map<String, String> argsMap = getArgsAsMap(funcAndArgs);
                        String packageName = argsMap.get("packageName");
                        String paramString = argsMap.get("params");
                        // params is a string holding a JSON object, parsed by the same helper from
                        // its first '{'; e.g. {"k":"v"} adds extra k with value v. A params value
                        // without '{', or a missing one, throws while parsing. All extras are
                        // added as strings.
                        Map<String, String> paramsMap = getArgsAsMap(paramString);
                        PackageManager manager = appController.getPackageManager();
                        Intent intent = manager.getLaunchIntentForPackage(packageName);
                        if (intent == null) {
                            // Package is not installed or has no launcher activity.
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG,"package:" + packageName + " cannot be launched.");
                            }
                            continue;
                        }
                        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                        // A failure to start the activity is logged only when debug logging is on;
                        // neither outcome sends anything back to the page.
                        try {
                            appController.startActivity(intent);
                        } catch (Exception e) {
                            if (Log.isShowDebugLog()) {
                                Log.e(TAG,"package:" + packageName + " cannot be launched.");
                            }
                        }
                    } else if (funcName.equals("openURLScheme")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String url = argsmap.get("url");
                        // An empty url is ignored, and a missing one throws on isEmpty.
                        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task. Any exception
                        // from startActivity, such as no matching app, is logged only when debug
                        // logging is on.
                        if (!url.isEmpty()) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                appController.startActivity(intent);
                            } catch (Exception e) {
                                if (Log.isShowDebugLog()) {
                                    Log.e(TAG,"url:" + url + " cannot be launched.");
                                }
                            }
                        }

                    } else if (funcName.equals("setShakeListenerIsEnable")) {
                        boolean isEnable = Boolean.parseBoolean(getArgsAsMap(funcAndArgs).get("isEnable"));
                        // The shake listener singleton is switched on only for a true value; a
                        // missing value turns it off.
                        MotionSensorBridge.getInstance().setIsEnable(isEnable);

                    } else if (funcName.equals("getHardwareAccelerationSetting")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // isEnabled is written unquoted, e.g. { "isEnabled":true}.
                        String data = "{"
                                + " \"isEnabled\":"
                                + appController.getHardwareAccelerationSetting()
                                + "}";
                        registerCallback(callbackId, data);
                    } else if (funcName.equals("setHardwareAccelerationSetting")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        Boolean isEnable = Boolean.parseBoolean(argsmap.get("isEnabled"));
                        appController.setHardwareAccelerationSetting(isEnable);
                    } else if (funcName.equals("startAdTracking")) {
                        // Tracking is set up before the deep link data is sent, and the page gets
                        // {} whatever the outcome.
                        PlatformTrackingReceiver.setup(appController);
                        PlatformTrackingReceiver.sendDeepLinkData(appController.getDeepLinkData());
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        int callbackId = Integer.parseInt(argsmap.get("callback"));
                        registerCallback(callbackId, "{}");

                    } else if (funcName.equals("adjustTrackEvent")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String eventToken = argsmap.get("eventToken");
                        String isPurchaseEvent = argsmap.get("isPurchaseEvent");
                        // A purchase event needs isPurchaseEvent true, a revenue that parses as a
                        // double and a currency. Otherwise only the event token is tracked.
                        if (Boolean.valueOf(Boolean.parseBoolean(isPurchaseEvent))) {
                            Double revenue = Double.parseDouble(argsmap.get("revenue"));
                            String currency = argsmap.get("currency");
                            Adjust.trackPurchaseEvent(eventToken, revenue, currency);
                        } else {
                            Adjust.trackEvent(eventToken);
                        }
                    } else if (funcName.equals("hideNavigationBar")) {
                        appController.hideNavigationBar();

                    } else if (funcName.equals("hideRalnevanUserIdLabel")) {
                        appController.hideRalnevanUserIdLabel();

                    } else if (funcName.equals("getLogcat")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        String callbackIdString = argsmap.get("callback");
                        // If logs is null, result is false, and JSONObject.put with a null value
                        // removes the key, so the payload is {"result":false}. Otherwise
                        // JSONObject escapes the log text. The callback is optional; without it
                        // nothing is sent.
                        String logs = Cocos2dxHelper.getLogcat();
                        JSONObject data = new JSONObject();
                        try {
                            data.put("result", logs != null);
                            data.put("value", logs);
                            String token = data.toString();
                            if (callbackIdString != null && !callbackIdString.isEmpty()) {
                                int callbackId = Integer.parseInt(callbackIdString);
                                registerCallback(callbackId, token);
                            }
                        } catch (JSONException e) {
                            // When building the JSON throws, a fixed fallback string is sent
                            // instead.
                            if (callbackIdString != null && !callbackIdString.isEmpty()) {
                                int callbackId = Integer.parseInt(callbackIdString);
                                String data2 = String.format(Locale.US,
                                        "{\"result\":false; \"value\" : \"\"; }");
                                registerCallback(callbackId, data2);
                            }
                        }
                    } else if (funcName.equals("forceCrash")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        // target is required. android throws out of the posted Runnable uncaught.
                        // cocos2dx forwards the line to the engine directly on this thread, not
                        // through queueEvent. ios and other values do nothing.
                        String target = argsmap.get("target");
                        if (target.equals("android")) {
                            throw new RuntimeException("Force crash to test sending crash report.");
                        } else if (target.equals("ios")) {
                            // Not run on this platform.
                        } else if (target.equals("cocos2dx")) {
                            callFromJavaScript(funcAndArgs);
                        }
                    } else if (funcName.equals("setScreenOffEnabled")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        Boolean enable = Boolean.parseBoolean(argsmap.get("isEnable"));
                        // The flag is inverted: isEnable false, or missing, adds
                        // FLAG_KEEP_SCREEN_ON so the screen stays on, while true clears it and
                        // lets the screen turn off normally.
                        if (!enable) {
                            appController.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            appController.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    } else if (funcName.equals("initVideoRewardAd")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));

                        Dot activity = appController;
                        // The payload starts as not ready and becomes ready only when the adapter
                        // map has an entry for the MobileAds class name in state READY. A missing
                        // entry or NOT_READY leaves {"status":{"ready":false}}.
                        DotVideoRewardAds.getInstance().initVideoRewardAd(activity, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus status) {
                                String adMobMediationAdapterClassName = "com.google.android.gms.ads.MobileAds";
                                String data = "{\"status\":{\"ready\":false}}";

                                Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
                                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                                    if (entry.getKey().equals(adMobMediationAdapterClassName)) {
                                        AdapterStatus adapterStatus = entry.getValue();
                                        switch (adapterStatus.getInitializationState()) {
                                            case NOT_READY:
                                                // The adapter initialization did not complete.
                                                // Wait for initialization to finish.
                                                break;
                                            case READY:
                                                // The adapter was successfully initialized.
                                                data = "{\"status\":{\"ready\":true}}";
                                                break;
                                        }
                                    }
                                }

                                registerCallback(callbackId, data);
                            }
                        });
                    } else if (funcName.equals("loadVideoRewardAd")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        final int callbackId = Integer.parseInt(argsmap.get("callback"));
                        // A parse failure is swallowed, so options is null both then and when the
                        // arguments have no options object.
                        JSONObject json = null;
                        try {
                            json = getArgsAsJSON(funcAndArgs);
                        } catch (JSONException e) {}
                        final JSONObject options = json != null ? json.optJSONObject("options") : null;

                        Dot activity = appController;
                        DotVideoRewardAds.getInstance().loadVideoRewardAd(activity, new DotVideoRewardAds.DotRewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                // The response id of the loaded ad is sent as identifier, e.g.
                                // {"rewardedAd":{"identifier":"abc"}}.
                                String data = String.format(Locale.US,
                                        "{\"rewardedAd\":{\"identifier\":\"%s\"}}",
                                        rewardedAd.getResponseInfo().getResponseId());

                                registerCallback(callbackId, data);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // The error message is Base64 encoded without line breaks, so
                                // quotes or newlines in it cannot break the quoted description
                                // field. getBytes uses the platform default charset, and the page
                                // has to decode the text.
                                String base64str = Base64.encodeToString(loadAdError.getMessage().getBytes(), Base64.NO_WRAP);
                                String data = String.format(Locale.US,
                                        "{\"error\":{\"domain\":\"%s\",\"code\":%d,\"description\":\"%s\"}}",
                                        loadAdError.getDomain(), loadAdError.getCode(), base64str);

                                registerCallback(callbackId, data);
                            }
                        }, options);
                    } else if (funcName.equals("showVideoRewardAd")) {
                        Map<String, String> argsmap = getArgsAsMap(funcAndArgs);
                        // Four required ids: callback1 gets the earned reward, callback2 the ad
                        // shown, callback3 a failure to show and callback4 the dismissal. Each
                        // payload carries the ad's response id.
                        final int callbackId1 = Integer.parseInt(argsmap.get("callback1"));
                        final int callbackId2 = Integer.parseInt(argsmap.get("callback2"));
                        final int callbackId3 = Integer.parseInt(argsmap.get("callback3"));
                        final int callbackId4 = Integer.parseInt(argsmap.get("callback4"));

                        Dot activity = appController;
                        DotVideoRewardAds.getInstance().showVideoRewardAd(activity, new DotVideoRewardAds.OnDotUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardedAd rewardedAd) {
                                String data = String.format(Locale.US,
                                        "{\"rewardedAd\":{\"identifier\":\"%s\"}}",
                                        rewardedAd.getResponseInfo().getResponseId());

                                registerCallback(callbackId1, data);
                            }
                        }, new DotVideoRewardAds.DotFullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent(@NonNull RewardedAd rewardedAd) {
                                String data = String.format(Locale.US,
                                        "{\"rewardedAd\":{\"identifier\":\"%s\"}}",
                                        rewardedAd.getResponseInfo().getResponseId());

                                registerCallback(callbackId2, data);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@Nullable RewardedAd rewardedAd, @NonNull AdError adError) {
                                String base64str = Base64.encodeToString(adError.getMessage().getBytes(), Base64.NO_WRAP);
                                // The failure callback may have no ad, in which case the
                                // identifier is an empty string; the message is Base64 encoded as
                                // in the load failure.
                                String data = String.format(Locale.US,
                                        "{\"rewardedAd\":{\"identifier\":\"%s\"},\"error\":{\"domain\":\"%s\",\"code\":%d,\"description\":\"%s\"}}",
                                        rewardedAd != null ? rewardedAd.getResponseInfo().getResponseId() : "",
                                        adError.getDomain(), adError.getCode(), base64str);

                                registerCallback(callbackId3, data);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent(@NonNull RewardedAd rewardedAd) {
                                String data = String.format(Locale.US,
                                        "{\"rewardedAd\":{\"identifier\":\"%s\"}}",
                                        rewardedAd.getResponseInfo().getResponseId());

                                registerCallback(callbackId4, data);
                            }
                        });
                    } else {
                        // Any other name goes to the engine. The whole line is queued with
                        // mGLView.queueEvent rather than run on the handler thread, and a
                        // non-empty return from callFromJavaScript is recorded with
                        // DotCrittercism.leaveBreadcrumb.
                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                String breadcrumbs = callFromJavaScript(funcAndArgs);
                                if (breadcrumbs != null && !breadcrumbs.isEmpty()) {
                                    DotCrittercism.leaveBreadcrumb(breadcrumbs);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void setApplicationId(String applicationId) {
        // applicationId is only stored and returned by this pair of accessors.
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Sends the engine a processAnimation stream whose single destroyLayer step names layer *; it
     * is queued on the view like other engine calls.
     */
    public void destroyAllAnimation() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callFromJavaScript("processAnimation{\"stream\":[{\"exec\":\"destroyLayer\",\"layer\":\"*\"}]}");
            }
        });
    }

    /**
     * Every navigation clears engine animations first. A URL that does not start with the game
     * server base (makeGameServerURL of an empty path) hides the button, and no branch here shows
     * it again.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        destroyAllAnimation();
        if (!url.startsWith(AppConfig.makeGameServerURL(""))) {
            mGameViewController.hideRalnevanButton();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Authentication is delegated entirely to NetworkUtil, which gets the view, handler, host
        // and realm unchanged.
        NetworkUtil.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Register a javascript command to the command queue and wait to execute in
     * next callCallback()
     *
     * @param jsString javascript command in json format
     */
    public void registerCallback(final int callbackId, final String jsString) {
        // jsString is inserted as a JavaScript expression, not a string literal, so callers pass
        // JSON text. E.g. id 7 with {} queues callCallback(7, {});, and a null payload becomes
        // callCallback(7, null);.
        commandQueue.add(String.format(Locale.US, "callCallback(%d, %s);", callbackId, jsString));
    }

    public void callCallback() {

        // An empty queue returns early, so idle ticks evaluate no script.
        if (commandQueue.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // The batch runs only when the page defines $ and $.nativefn, and with() makes each
        // callCallback resolve against $.nativefn. When the guard fails the statements are
        // skipped, and because the queue is cleared below, they are not retried.
        sb.append("if(typeof $ !== 'undefined' && typeof $.nativefn !== 'undefined')");
        sb.append("with($.nativefn){");
        // Iterating a synchronizedList needs the list's own lock. Holding it across the loop and
        // clear() also stops registerCallback from adding an entry that clear() would discard
        // before it is read.
        synchronized (commandQueue) {
            for (String jsString : commandQueue) {
                sb.append(jsString);
            }
            commandQueue.clear();
        }
        sb.append('}');

        // E.g. two queued entries give if(...)with($.nativefn){callCallback(1, {});callCallback(2,
        // null);}.
        callCallbackFromNative(sb.toString());

    }

    public void callCallbackFromNative(final String commands) {
        // Posted to the WebView's thread because evaluateJavascript must be called on the UI
        // thread; the result callback is null, so return values are ignored.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(commands, null);
            }
        });
    }


    /**
     * Parses from the first '{' to the end, e.g. playVideo{"file":"op01"} gives {"file":"op01"}.
     * nextValue reads one value, so text after the object is ignored. A string with no '{' makes
     * substring(-1) throw, and a value that is not an object fails the cast.
     */
    private JSONObject getArgsAsJSON(String funcAndArgs) throws JSONException {
        int pos = funcAndArgs.indexOf("{");
        String args = funcAndArgs.substring(pos);
        return (JSONObject)new JSONTokener(args).nextValue();
    }

    /**
     * Copies every top-level key with getString, which turns numbers, booleans and nested objects
     * into their text; e.g. {"id":3,"on":true} gives id "3" and on "true". A JSONException is
     * printed, and whatever was collected so far, often nothing, is returned.
     */
    private Map<String, String> getArgsAsMap(String funcAndArgs) {
        Map<String, String> argsmap = new HashMap<String, String>();
        try {
            JSONObject json = getArgsAsJSON(funcAndArgs);
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = json.getString(key);
                argsmap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return argsmap;
    }

    // -------------------------------------------------//
    // -- code for Interface to Cocos2dx need --//
    // -----------------------------------------------//

    private static native boolean getUpdatedCProxyCache();

    /**
     * Native flag for an updated cache, wrapped by setCacheStatus; its boolean result is ignored
     * there.
     */
    private static native boolean setUpdatedCProxyCache(boolean enabled);

    /**
     * Called with 0, 0 at the start of each poll; the result is ignored.
     */
    private static native int updateCProxyDownload(int total, int downloaded);

    /**
     * Callers treat an empty string as no cached file; playVideo passes the asset path with a
     * leading slash.
     */
    public static native String getCachedFilePath(String file);

    /**
     * Read by the poller on every tick; -1, -2 and -3 are the terminal values it acts on.
     */
    private static native int getCProxyDownloadTotal();

    /**
     * Read only while the video state is STOPPED.
     */
    private static native int getCProxyDownloadDone();

    /**
     * Takes a whole name{json} command line; when the returned text is non-empty, callers record
     * it as a breadcrumb.
     */
    private static native String callFromJavaScript(String jsString);

    // -----------------------------------------------------------//
    // --code for purchase item, handle request from JS--//
    // ----------------------------------------------------------//

    public void createTransaction(String createTransactionURL, final String closeTransactionURL, final String itemData, final int callbackId) {

        // First step of a purchase: sends itemData to the create URL with mRequestHttpMethod and,
        // on a successful response, hands the transaction id to continueTransaction. Every failure
        // here ends in notifyError with ERROR_CODE_PURCHASING_FAILED.
        if (Log.isShowDebugLog()) {
            Log.i(TAG, "begin createTransaction");
        }

        final String url = createTransactionURL;
        // itemData is the only parameter; RequestParams carries it as the query for GET or the
        // body for POST.
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("itemData", itemData);

        RequestParams p = new RequestParams();
        for (String key : queryMap.keySet()) {
            p.put(key, queryMap.get(key));
        }

        if (Log.isShowDebugLog()) {
            Log.i(TAG, "Url: " + url);
            Log.i(TAG, "params: " + p.toString());
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {

                try {
                    JSONObject json = new JSONObject(arg0);
                    // optBoolean gives false for a missing or non-boolean success field, and
                    // optString gives an empty id when transactionId is missing. A body of just
                    // {"success":true} therefore still continues, with an empty id.
                    boolean isSucceed = json.optBoolean("success");
                    if (isSucceed) {
                        String transactionId = json.optString("transactionId");
                        if (Log.isShowDebugLog()) {
                            Log.i(TAG, isSucceed + ":" + transactionId);
                        }
                        continueTransaction(transactionId, closeTransactionURL, itemData, callbackId);
                    } else {
                        WGFError err = new WGFError(ERROR_CODE_PURCHASING_FAILED, "purchasing item failed");
                        notifyError(err, callbackId);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is routed to onFailure, so it reports the same
                    // failure code as a network error, with the exception text as description.
                    onFailure(e, "");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, e.toString());
                }
                WGFError err = new WGFError(ERROR_CODE_PURCHASING_FAILED, e.toString());
                notifyError(err, callbackId);
            }

        };

        // 120000 ms is a two-minute timeout; it stays set on the client, so closeTransaction's
        // request uses it too.
        client.setTimeout(120000);
        if (mRequestHttpMethod.equals("POST"))
            client.post(url, p, responseHandler);
        else
            client.get(url, p, responseHandler);
    }

    /**
     * Second step: hides the dialog and hands the transaction to the platform's purchase flow.
     * Success closes the transaction with the platform's id. A cancel or error first asks the
     * platform to cancel the id, then reports CANCELED or FAILED respectively.
     */
    public void continueTransaction(final String transactionID, final String closeTransactionURL, final String itemData, final int callbackId) {

        // The dialog exists here because the purchaseItem branch created and showed it before
        // createTransaction ran.
        mDialog.dismiss();

        PlatformProxy.continueTransaction(appController, transactionID, new PlatformSuccessCallback() {
            @Override
            public void onSuccess() {
                //Nothing to do?
            }

            @Override
            public void onSuccess(PlatformTransaction transaction) {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction Success:" + transaction.getId());
                }
                closeTransaction(transaction.getId(), closeTransactionURL, itemData, callbackId);
            }

            @Override
            public void onCancel() {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction cancel");
                }
                DotWebViewClient.cancelTransaction(transactionID);
                WGFError err = new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled");
                notifyError(err, callbackId);
            }

            @Override
            public void onError(PlatformError error) {
                if (Log.isShowDebugLog()) {
                    Log.i(TAG, "continueTransaction Error:" + error.toString());
                }
                DotWebViewClient.cancelTransaction(transactionID);
                WGFError err = new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString());
                notifyError(err, callbackId);
            }
        });
    }

    /**
     * Third step: tells the server to close the transaction, using the same client and verb as the
     * create request. A success response updates the balance and returns the raw body; anything
     * else reports FAILED.
     */
    public void closeTransaction(final String transactionID, final String url, final String itemData, final int callbackId) {

        // The dialog is recreated only if none exists, then reused with a new message.
        if (mDialog == null) {
            mDialog = new ProgressDialog(appController);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("Closing transaction...");
        mDialog.show();

        if (Log.isShowDebugLog()) {
            Log.i(TAG, "begin closeTransaction");
        }

        // The close request carries the transaction id together with the original itemData.
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("transactionId", transactionID);
        queryMap.put("itemData", itemData);

        RequestParams p = new RequestParams();
        for (String key : queryMap.keySet()) {
            p.put(key, queryMap.get(key));
        }

        if (Log.isShowDebugLog()) {
            Log.i(TAG, "Url: " + url);
            Log.i(TAG, "Params: " + p.toString());
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {

                try {
                    JSONObject responseJSON = new JSONObject(arg0);
                    boolean isSucceed = responseJSON.optBoolean("success");
                    if (isSucceed) {
                        if (Log.isShowDebugLog()) {
                            Log.i(TAG, "closeTransaction success: " + isSucceed + ":" + transactionID);
                        }
                        // The balance update is requested before the page is told, and the full
                        // response body becomes resultString.
                        PlatformProxy.notifyBalanceUpdate();
                        notifySuccess(arg0, callbackId);
                    } else {
                        WGFError err = new WGFError(ERROR_CODE_PURCHASING_FAILED, "purchasing item failed");
                        notifyError(err, callbackId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e, "");
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, e.toString());
                }
                WGFError err = new WGFError(ERROR_CODE_PURCHASING_FAILED, e.toString());
                notifyError(err, callbackId);
            }

        };
        if (mRequestHttpMethod.equals("POST"))
            client.post(url, p, responseHandler);
        else
            client.get(url, p, responseHandler);
    }

    /**
     * The string "null" is the sentinel that notifyComplete treats as no error.
     */
    public void notifySuccess(String resultString, int callbackId) {
        notifyComplete("null", "null", resultString, callbackId);
    }

    public void notifyError(WGFError err, int callbackId) {
        // The payload carries the numeric code, e.g. 10003 for a cancel, with an empty
        // resultString.
        notifyComplete(String.valueOf(err.getCode()), err.getDescription(), "", callbackId);
    }

    private void notifyComplete(String errorCode, String errDescription, String resultString, int callbackId) {

        // Every purchase outcome passes here, so the dialog and mask shown for the purchase are
        // removed before the page is answered.
        mDialog.dismiss();
        // remove mask view
        mGameViewController.removeMaskView();

        // resultString is written inside a single-quoted JavaScript literal, so backslashes are
        // doubled first and single quotes escaped after; the reverse order would double the
        // backslashes just added. E.g. a'b\c becomes a\'b\\c.
        resultString = resultString.replace("\\", "\\\\");
        resultString = resultString.replace("'", "\\'");

        String data;
        // E.g. success gives {"err":null, "resultString":'{...}'}, and error 10002 gives
        // {"err":{"errorCode":10002}, "resultString":''}.
        if (Objects.equals(errorCode, "null")) {
            data = String.format(Locale.US,
                    "{\"err\":null, \"resultString\":'%s'}",
                    resultString);
        } else {
            data = String.format(Locale.US,
                    "{\"err\":{\"errorCode\":%s},"
                           + " \"resultString\":'%s'}",
                    errorCode, resultString);
        }
        registerCallback(callbackId, data);
    }

    /**
     * Asks the platform to cancel without waiting for the outcome. Both outcomes are only logged
     * in debug mode, and nothing reaches the page.
     */
    private static void cancelTransaction(String transactionID) {
        PlatformProxy.cancelTransaction(transactionID, new PlatformSuccessCallback() {
            @Override
            public void onSuccess() {
                //Nothing to do?
            }

            @Override
            public void onSuccess(PlatformTransaction transaction) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "canceled transation : " + transaction.getId());
                }
            }

            @Override
            public void onError(PlatformError error) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, "cancel transaction error");
                }
            }
        });
    }

    /**
     * Splits str by the regex paternStr with limit 0, so trailing empty pieces are dropped; e.g.
     * separate(",", "a,b,,") gives [a, b]. Returns a raw List of strings.
     */
    private List separate(String paternStr, String str) {

        List stringList = new ArrayList();
        String[] sArray = str.split(paternStr, 0);

        for (int i = 0; i < sArray.length; i++) {
            stringList.add(sArray[i]);
        }

        return stringList;
    }

    /**
     * These static methods are thin wrappers over the native flag for an updated cache.
     */
    public static boolean getCacheStatus() {
        return getUpdatedCProxyCache();
    }

    public static void setCacheStatus(boolean ret) {
        setUpdatedCProxyCache(ret);
    }


}
