/*
 * Bridges the Dot activity to the PlatformProxy login service and reports results to the web
 * layer. Lifecycle calls forward to PlatformProxy, while tryPlatformLogin stores the target URL,
 * arms a watchdog and starts a login whose outcome arrives in one shared PlatformSuccessCallback.
 * That callback either answers a pending web callback id through mWebViewClient or passes the
 * stored URL to DotLoginSession. On failure it shows a non-cancelable alert whose OK button
 * retries. All login state lives in static fields, so every caller reads and writes the same
 * flags.
 */
package jp.obtarel.dot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.WindowManager;

import com.ralnevan.android.sphybrid.AppConfig;

import java.util.Locale;

import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;
import jp.obtarel.platform.PlatformUser;

public class PlatformProxyUtil
{
    /**
     * Shared handler for the delayed splash hide and the watchdog's alert; a no-argument Handler
     * binds to the looper of the thread that first initializes this class.
     */
    private static final Handler handler = new Handler();
    private static final String TAG = "PlatformProxyUtil";
    /**
     * True while a login watchdog is armed and no result has come back; it blocks a second timer
     * and tells an expired timer whether to alert.
     */
    private static boolean timeout = false;
    /**
     * Incremented each time a watchdog is armed, and a timer alerts only if it still holds the
     * latest value. Example: attempt one arms generation 1, onError clears timeout, then attempt
     * two arms generation 2. When timer 1 fires it sees 1 != 2 and stays silent, even though
     * timeout is true again.
     */
    private static int timeoutGeneration = 0;

    /**
     * Must be assigned before any path that answers a web callback id runs, because those paths
     * call it with no null check.
     */
    public static DotWebViewClient mWebViewClient = null;

    /**
     * Set by the first successful non-JP login; it keeps later successes from navigating again and
     * stops error alerts once logged in.
     */
    public static boolean loginSuccess = false;
    public static boolean Logined = false;
    /**
     * When true, a JP success with no pending callback id goes to the start page instead of the
     * stored try URL; it is cleared after that use.
     */
    public static boolean EasyLogin = false;
    /**
     * Web callback id waiting for the login outcome; 0 means none. It is reset to 0 once answered,
     * so one request gets one reply.
     */
    public static int LoginCallbackId = 0;

    //////////////////////////////////////////////////////////
    // PlatformProxy
    //////////////////////////////////////////////////////////

    public static void start(Dot appController) {
        PlatformProxy.start(appController);
    }

    public static void pause(Dot appController) {
        PlatformProxy.pause(appController);
    }

    public static void resume(Dot appController) {
        PlatformProxy.resume(appController);
    }

    public static void stop(Dot appController) {
        PlatformProxy.stop(appController);
    }

    public static void restart(Dot appController) {
        PlatformProxy.restart(appController);
        // Restart re-registers the listener so the platform holds the callback bound to this Dot.
        setRalnevanPlatformListener(appController);
    }

    public static void destroy(Dot appController) {
        PlatformProxy.destroy(appController);
    }

    /**
     * Resets the four login fields but leaves the watchdog flag as it is.
     */
    public static void clearLoginFlags()
    {
        LoginCallbackId = 0;
        loginSuccess = false;
        Logined = false;
        EasyLogin = false;
    }

    /**
     * Only starts the platform session; unlike tryPlatformLogin, it neither registers the listener
     * nor arms the watchdog.
     */
    public static void excutePlatformLogin(Dot appController)
    {
        PlatformProxy.start(appController);
    }

    /**
     * Single callback reused for every login; it is package-visible and built lazily by
     * setRalnevanPlatformListener.
     */
    static PlatformSuccessCallback mPlatformProxy;
    private static Dot mPlatformProxyOwner;
    /**
     * Builds the shared listener if needed and registers it; tryPlatformLogin and restart are the
     * callers.
     */
    private static void setRalnevanPlatformListener(final Dot appController)
    {
        // The callback is created per Dot and reused, so it keeps the current Dot; later calls
        // with the same Dot only re-register the same instance.
        if(mPlatformProxy == null || mPlatformProxyOwner != appController)
        {
            mPlatformProxyOwner = appController;
            mPlatformProxy = new PlatformSuccessCallback() {
                @Override
                public void onSuccess() {
                    DotCrittercism.Log.i(TAG, "platformLogin() onSuccess " + loginSuccess);

                    PlatformProxyUtil.timeout = false;
                    PlatformProxyUtil.Logined = true;


                    // In the JP flow the outcome goes either to a web page waiting on
                    // LoginCallbackId or to DotLoginSession, and the return skips the splash
                    // handling below.
                    if(PlatformProxy.isJP())
                    {
                        if(LoginCallbackId > 0) {
                            String js = "{\"status\":\"LoginComplete\"}";
                            mWebViewClient.registerCallback(LoginCallbackId, js);
                            LoginCallbackId = 0;
                        } else {
                            // EasyLogin picks the start page over the stored try URL; clearing it
                            // afterwards keeps the next login from inheriting that choice.
                            DotLoginSession.onLoginComplete(appController, EasyLogin ? AppConfig.getStartPageURL() : DotLoginSession.getTryLoginURL());
                            EasyLogin = false;
                        }
                        return;
                    }

                    // Only the first success navigates; later success callbacks only refresh the
                    // flags above.
                    if ( !loginSuccess ) {
                        loginSuccess = true;

                        // getIdentifier returns 0 when the app has no drawable named title, which
                        // falls through to plain navigation.
                        int id = appController.getResources().getIdentifier("title", "drawable", appController.getPackageName());
                        if (id > 0 && appController.gameSplash != null) {
                            DotCrittercism.Log.i(TAG, "platformLogin() gameSplash");

                            appController.gameSplash.loadBackground(id);
                            appController.gameSplash.showProgressView();
                            appController.showGameSplash();

                            // Navigation starts while the splash covers the screen; the delayed
                            // task then removes it.
                            DotLoginSession.onLoginComplete(appController, DotLoginSession.getTryLoginURL());

                            // hide the splash view 3 seconds later
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DotCrittercism.Log.i(TAG, "platformLogin() url");
                                    appController.hideAndUnloadGameSplash();
                                }
                            }, 3000);
                        } else {
                            DotLoginSession.onLoginComplete(appController, DotLoginSession.getTryLoginURL());
                        }
                    }
                }

                @Override
                public void onError(PlatformError error) {
                    PlatformProxyUtil.timeout = false;
                    // After a login has succeeded, errors are ignored instead of alerted.
                    if ( !loginSuccess ) {
                        // The retry targets the URL stored by the latest tryPlatformLogin.
                        showLoginErrorAlert(appController, DotLoginSession.getTryLoginURL());
                    }
                }

                @Override
                public void onCancel() {
                    PlatformProxyUtil.timeout = false;
                    // In the JP_IGR flow a cancel marks the user logged out and replies
                    // LoginCancel to a waiting page with no dialog; other flows demand login
                    // through an alert.
                    if(PlatformProxy.isJP_IGR())
                    {
                        Logined = false;

                        if(LoginCallbackId > 0) {
                            String js = "{\"status\":\"LoginCancel\"}";
                            mWebViewClient.registerCallback(LoginCallbackId, js);
                            LoginCallbackId = 0;
                        }
                        return;
                    }

                    showNeedLoginAlert(appController, DotLoginSession.getTryLoginURL());
                }
            };
        }

        PlatformProxy.setPlatformProxyListener(appController, mPlatformProxy);
    }


    //////////////////////////////////////////////////////////
    // Login Proxy
    //////////////////////////////////////////////////////////

    public static void tryPlatformLogin(final Dot appController, final String url)
    {
        // Arms a five-minute watchdog (300000 ms) only when none is pending, so repeated login
        // attempts never stack timers; onSuccess, onError and onCancel clear the flag, which turns
        // an armed timer into a no-op.
        if (!PlatformProxyUtil.timeout) {
            PlatformProxyUtil.timeout = true;
            final int generation = ++timeoutGeneration;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PlatformProxyUtil.timeout && generation == timeoutGeneration) {
                        // The alert is posted through the shared static handler, so it runs on
                        // that handler's looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PlatformProxyUtil.showLoginSessionErrorAlert(appController, url);
                            }
                        });
                    }
                }
            }, 300000);
        }

        // The listener is (re)registered before platformLogin so the callback passed in is never
        // null on the first login.
        // The URL is stored before the login calls, so a result delivered synchronously (already
        // logged in) continues to this URL.
        DotLoginSession.setTryLoginURL(url);
        PlatformProxyUtil.setRalnevanPlatformListener(appController);
        PlatformProxy.checkLoginStatus();
        // The result comes back through the shared mPlatformProxy, not through a per-call
        // callback.
        PlatformProxy.platformLogin(appController, mPlatformProxy);
    }

    public static void tryPlatformLogout(final Dot appController)
    {
        // Each logout uses its own callback, separate from the login listener; a failure offers a
        // retry that restarts logout through DotLoginSession.
        PlatformProxy.platformLogout(appController, new PlatformSuccessCallback() {
            @Override
            public void onSuccess() {
                DotCrittercism.Log.i(TAG, "executeLogout success");
                DotLoginSession.didLogout(appController);
            }

            @Override
            public void onError(PlatformError error) {
                DotCrittercism.Log.i(TAG, "executeLogout error: " + error.getDescription());
                showNetworkErrorAlert(appController, new Runnable() {
                    @Override
                    public void run() {
                        DotLoginSession.tryLogout(appController);
                    }
                });
            }
        });
    }


    //////////////////////////////////////////////////////////
    // Callback Proxy
    //////////////////////////////////////////////////////////

    public static void executeUserUpgrade(Dot appController, final int callbackId) {
        DotCrittercism.enterFunction();

        PlatformProxy.userUpgrade(appController, new PlatformSuccessCallback() {

            @Override
            public void onSuccess() {
                call(true);
            }

            @Override
            public void onError(PlatformError error) {
                call(false);
            }

            // Both outcomes reply to the same callbackId: true gives the text {success:true} and
            // false gives {success:false}.
            private void call(boolean success) {
                String fmt = "{success:%b}";
                String js = String.format(Locale.US, fmt, success);
                mWebViewClient.registerCallback(callbackId, js);
            }
        });
    }

    public static void peopleGetCurrentUser(Dot appController, final int callbackId) {
        DotCrittercism.enterFunction();

        PlatformProxy.getCurrentUser(new PlatformSuccessCallback() {

            @Override
            public void onSuccess(PlatformUser user) {
                // Example: id 42, nickname abc and grade 3 give {success:true, id:"42",
                // nickname:"abc", grade:3}. Id and nickname pass through escapeJsString first, so
                // quotes in them cannot end the string early.
                String fmt = "{success:true, id:\"%s\", nickname:\"%s\", grade:%d}";
                String js = String.format(
                        Locale.US,
                        fmt,
                        escapeJsString(String.valueOf(user.getId())),
                        escapeJsString(String.valueOf(user.getNickname())),
                        user.getGrade()
                );
                mWebViewClient.registerCallback(callbackId, js);
            }

            @Override
            public void onError(PlatformError error) {
                String js = "{success:false}";
                mWebViewClient.registerCallback(callbackId, js);
            }

            // Only the onSuccess that carries a user replies; this overload sends nothing, so
            // callbackId gets no answer if the platform calls it.
            @Override
            public void onSuccess() {
            }
        });
    }


    //////////////////////////////////////////////////////////
    // Login Alert
    //////////////////////////////////////////////////////////

    public static void showLoginErrorAlert(final Dot appController, final String url) {
        DotCrittercism.enterFunction();
        // OK restarts login toward the given URL via DotLoginSession.tryLogin.
        showNetworkErrorAlert(appController, new Runnable() {
            public void run() {
                DotLoginSession.tryLogin(appController, url);
            }
        });
    }

    private static void showNeedLoginAlert(final Dot appController, final String url)
    {
        DotCrittercism.enterFunction();
        //　タイトル文言文字列
        Resources resources = appController.getResources();
        String packageName = appController.getPackageName();
        // Texts are looked up by resource name in the app package, so each string name here must
        // exist, or getString throws for the 0 id.
        int id = resources.getIdentifier("need_login_title", "string", packageName);
        String title = resources.getString(id);

        //　ボタン文言文字列
        id = resources.getIdentifier("ok_button", "string", packageName);
        String yes = resources.getString(id);

        // メッセージ
        id = resources.getIdentifier("need_login_message", "string", packageName);
        String message = resources.getString(id);

        try {
            // Not cancelable: the dialog closes only through OK, which retries login.
            new AlertDialog.Builder(appController, 5)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DotLoginSession.tryLogin(appController, url);
                        }
                    })
                    .show();
        } catch (WindowManager.BadTokenException e) {
            // BadTokenException is thrown when the activity's window can no longer host a dialog;
            // catching it skips the alert instead of crashing.
            e.printStackTrace();
        }
    }

    /**
     * Shared network-error dialog whose OK action comes from the caller; it serves both login
     * retry and logout retry.
     */
    public static void showNetworkErrorAlert(Dot appController, final Runnable retry)
    {
        DotCrittercism.enterFunction();
        //　タイトル文言文字列
        String title = appController.getResources().getString(appController.getResources().getIdentifier("network_error_title", "string", appController.getPackageName()));
        //　ボタン文言文字列
        String yes = appController.getResources().getString(appController.getResources().getIdentifier("ok_button", "string", appController.getPackageName()));
        // メッセージ
        String message = appController.getResources().getString(appController.getResources().getIdentifier("network_error_message", "string", appController.getPackageName()));

        try {
            new AlertDialog.Builder(appController, 5)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            retry.run();
                        }
                    }).show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private static void showLoginSessionErrorAlert(final Dot appController, final String url)
    {
        DotCrittercism.enterFunction();
        //　タイトル文言文字列
        Resources resources = appController.getResources();
        String packageName = appController.getPackageName();
        int id = resources.getIdentifier("login_to_title","string", packageName);
        String title = resources.getString(id);

        //　ボタン文言文字列
        id = resources.getIdentifier("ok_button","string", packageName);
        String yes =resources.getString(id);

        // メッセージ
        id = resources.getIdentifier("login_to_message", "string", packageName);
        String message = resources.getString(id);

        // show dialog
        try {
            new AlertDialog.Builder(appController, 5)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared before retrying so the next tryPlatformLogin can arm a fresh
                            // watchdog; the expired timer left the flag set.
                            timeout = false;
                            DotLoginSession.tryLogin(appController, url);
                        }
                    })
                    .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog pattern with the session_to texts; OK restarts login at url.
     */
    public static void showGameSessionErrorAlert(final Dot appController, final String url)
    {
        DotCrittercism.enterFunction();
        //　タイトル文言文字列
        Resources resources = appController.getResources();
        String packageName = appController.getPackageName();
        int id = resources.getIdentifier("session_to_title","string", packageName);
        String title = resources.getString(id);

        //　ボタン文言文字列
        id = resources.getIdentifier("ok_button","string", packageName);
        String yes =resources.getString(id);

        // メッセージ
        id = resources.getIdentifier("session_to_message", "string", packageName);
        String message = resources.getString(id);

        // show dialog
        try {
            new AlertDialog.Builder(appController, 5)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DotLoginSession.tryLogin(appController, url);
                        }
                    })
                    .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Country-denied texts; its OK button still retries login at the same url.
     */
    public static void showCountryDeniedErrorAlert(final Dot appController, final String url)
    {
        DotCrittercism.enterFunction();
        //　タイトル文言文字列
        Resources resources = appController.getResources();
        String packageName = appController.getPackageName();
        int id = resources.getIdentifier("denied_country_error_title","string", packageName);
        String title = resources.getString(id);

        //　ボタン文言文字列
        id = resources.getIdentifier("ok_button","string", packageName);
        String yes =resources.getString(id);

        // メッセージ
        id = resources.getIdentifier("denied_country_error_message", "string", packageName);
        String message = resources.getString(id);

        // show dialog
        try {
            new AlertDialog.Builder(appController, 5)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DotLoginSession.tryLogin(appController, url);
                        }
                    })
                    .show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument order is reversed here: the reply text comes first, but registerCallback takes
     * it second.
     */
    public static void callCallbackWebView(String cb, int id) {
       mWebViewClient.registerCallback(id, cb);
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Escaped are control characters, both quote kinds, backslash, the HTML-sensitive <, >
            // and &, and the separators U+2028 and U+2029.
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
