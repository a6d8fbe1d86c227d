package com.ralnevan.android;

import app.activity.ActivityHolder;
import app.activity.BillingBase;
import app.activity.ErrorLogger;
import app.activity.LoginRequest;
import app.activity.LoginStatusChecker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import app.billing.BillingManager;
import app.billing.ImplicitConsumeListener;
import app.billing.RemoteLogger;

import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ralnevan.android.analytics.EventBuffer;
import com.ralnevan.android.analytics.EventReporter;
import com.ralnevan.android.analytics.HeartbeatController;
import com.ralnevan.android.analytics.HeartbeatManager;
import com.ralnevan.android.fcm.RemoteNotificationController;
import com.ralnevan.android.iab.PurchasedItem;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.CallbackRegistry;

import app.dialog.LogoutCallback;
import app.dialog.ServerSettings;
import app.dialog.SplashHolder;
import app.dialog.WebDialog;
import app.dialog.WebDialogController;
import app.dialog.WebDialogViewClient;

import webview.RalnevanWebViewClient;

import app.support.SdkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The Ralnevan class is the entry point to various Ralnevan SDK features such as
 * login. Most of the Ralnevan API calls are asynchronous which means function
 * calls do not block until the requested action is completed. Instead, the
 * user's application code takes action depending on the result of the
 * previous call by implementing interface callbacks.
 */
public class Ralnevan {

    /**
     * This enum defines the Ralnevan Region that your application needs to
     * support
     */
    public enum Region {
        JP;
        /**
         * This matches by ordinal. An unknown code is logged and falls back to JP, so callers
         * never get null.
         */
        public static Region fromInt(int code) {
            Region region;
            for (Region r : values()) {
                if (code == r.ordinal()) {
                    region = r;
                    return region;
                }
            }
            Log.e("Ralnevan", "unknown region:" + code);
            region = JP;
            return region;
        }

        /**
         * This matches the exact text of toString, so the match is case sensitive. Unknown text is
         * logged and falls back to JP.
         */
        public static Region fromString(String text) {
            Region region;
            for (Region r : values()) {
                if (text.equals(r.toString())) {
                    region = r;
                    return region;
                }
            }
            Log.e("Ralnevan", "unknown region:" + text);
            region = JP;
            return region;
        }

        @Override
        public String toString() {
            return "JP";
        }
    }

    /** The media marketplace on which the API implementation runs. */
    public enum MarketCode {
        RALNEVAN, GOOGLE_ANDROID_MARKET;

        /**
         * Null or blank input means RALNEVAN without a warning. Other input is trimmed and
         * lower-cased first, so " AMKT " gives GOOGLE_ANDROID_MARKET. Unrecognised codes log a
         * warning and also give RALNEVAN.
         */
        public static MarketCode fromString(String text) {
            MarketCode marketCode;
            if (text == null || text.trim().length() == 0) {
                marketCode = RALNEVAN;
                return marketCode;
            }
            String code = text.trim().toLowerCase(Locale.US);
            if (code.equals("amkt")) {
                marketCode = GOOGLE_ANDROID_MARKET;
            } else if (code.equals("mbga")) {
                marketCode = RALNEVAN;
            } else {
                Log.w("Ralnevan", "unknown market code:" + text);
                marketCode = RALNEVAN;
            }
            return marketCode;
        }

        @Override
        public String toString() {
            return this == GOOGLE_ANDROID_MARKET ? "amkt" : "mbga";
        }

        /**
         * This short form is a separate mapping from toString: "am" or "dena" rather than "amkt"
         * or "mbga".
         */
        public String toShortString() {
            return this == GOOGLE_ANDROID_MARKET ? "am" : "dena";
        }
    }

    /**
     * toInt and fromInt use the codes 0 to 3, and anything else means UNKNOWN. The codes are not
     * the ordinals, because UNKNOWN sits at ordinal 2.
     */
    public enum ServerMode {
        SANDBOX, PRODUCTION, UNKNOWN, RESERVED0, RESERVED1;

        public int toInt() {
            switch (this) {
                case SANDBOX:
                    return 0;
                case PRODUCTION:
                    return 1;
                case RESERVED0:
                    return 2;
                case RESERVED1:
                    return 3;
                default:
                    return -1;
            }
        }

        /**
         * This mirrors toInt. The ordinal minus 1 maps RESERVED0 (ordinal 3) to code 2 and
         * RESERVED1 (ordinal 4) to code 3. An unmatched code, including -1, logs a warning and
         * yields UNKNOWN.
         */
        public static ServerMode fromInt(int mode) {
            if (mode == SANDBOX.ordinal())
                return SANDBOX;
            else if (mode == PRODUCTION.ordinal())
                return PRODUCTION;
            else if (mode == RESERVED0.ordinal() - 1)
                return RESERVED0;
            else if (mode == RESERVED1.ordinal() - 1)
                return RESERVED1;
            else
                Log.w("Ralnevan", "unknown server mode:" + mode);
            return UNKNOWN;
        }
    }

    /**
     * This interface is used to notify the caller of the logout result.
     */
    public interface OnLogoutComplete {
        public void onSuccess();

        public void onCancel();
    }

    /**
     * PlatformListener handles login event
     */
    public interface PlatformListener {
        public void onLoginComplete(String userId);

        public void onLoginCancel();

        public void onLoginError(Error error);

        public void onLoginRequired();

        // Called after a splash screen is hidden.
        public void onSplashComplete();
    }

    /**
     * The enum declares available user grade to open upgrade dialog
     */
    public enum TargetUserGrade {
        DEFAULT, GRADE2, GRADE3;

        /**
         * Converts grade to string parameter which is used for API call,
         *
         * @return If grade is 2, returns "2". Otherwise returns "3".
         */

        @Override
        public String toString() {
            // DEFAULT is sent as "3", the same as GRADE3, so only GRADE2 produces "2".
            String ret;
            switch (this) {
                case DEFAULT:
                case GRADE3:
                    ret = "3";
                    break;
                case GRADE2:
                    ret = "2";
                    break;
                default:
                    Log.e("Ralnevan", "unknown grade:" + this);
                    ret = "3";
            }
            return ret;
        }

    }

    /**
     * InAppBillingListener handles inapp notification.
     * Just now, we only provide purchase callback.
     */
    public interface InAppBillingListener {
        /**
         * Notify the purchase succeeded.
         *
         * @param item PurchaseItem instance.
         */
        void onPurchaseSucceeded(PurchasedItem item);
    }

    /**
     * Called when the upgrade dialog is dismissed.
     */
    public interface OnUpgradeDialogComplete {
        void onDismiss();
    }

    /**
     * Adds a PlatformListener handling login events for the given activity.
     */
    public static void addPlatformListener(Activity activity, PlatformListener platformListener) {
        // The platform check comes before the null check. Before initialization, a null listener
        // is only logged and does not throw.
        if (!Platform.isCreated()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "addPlatformListener()");
            return;
        }

        Platform platform = Platform.getInstance();
        synchronized (platform) {
            if (platformListener == null) {
                throw new IllegalArgumentException("listener is null.");
            }
            // Listeners are kept per activity in a set. Adding the same listener twice for one
            // activity is skipped with a warning.
            Set<PlatformListener> listeners = (Set<PlatformListener>) platform.loginListeners.get(activity);
            if (listeners == null) {
                listeners = new HashSet<>();
                platform.loginListeners.put(activity, listeners);
            }
            if (listeners.contains(platformListener)) {
                Log.w("Platform",
                        "Skipping duplicated addPlatformListener(" + activity + ", " + platformListener);
            } else {
                listeners.add(platformListener);
            }
        }
    }

    /**
     * Checks the login status on the UI thread of the current activity.
     */
    public static void checkLoginStatus() {

        if (!ActivityHolder.hasInstance()) {
            throw new IllegalStateException(
                    "Ralnevan system is not initialized");
        }

        Activity activity = ActivityHolder.getInstance().currentActivity;
        if (activity == null) {
            Log.e("Ralnevan", "Ralnevan.checkLoginStatus() failure.");
            return;
        }

        // The check runs asynchronously on the UI thread. This method returns before the result is
        // known.
        activity.runOnUiThread(new LoginStatusChecker());
    }

    /**
     * Returns a current activity that Ralnevan is managing. null answer means
     * that Ralnevan is not initialized or your activity is not
     * managed(possibly interrupted) by Ralnevan.
     *
     * @return The activity or null if Ralnevan is not initialized or the activity
     * is not assigned yet.
     */
    public static Context getCurrentActivity() {
        if (ActivityHolder.hasInstance())
            return ActivityHolder.getInstance().currentActivity;

        Log.w("Ralnevan", "getCurrentActivity()",
                new SDKException("Ralnevan system is not initialized."));
        return null;
    }

    /**
     * Returns the market code of the application.
     */
    public static MarketCode getMarketCode() {
        if (Platform.isCreated()) {
            return Platform.getInstance().marketCode;
        }
        Log.w("Ralnevan", "getMarketCode()",
                new SDKException("Ralnevan system is not initialized."));
        return null;
    }

    /**
     * Returns the SDK version that is currently being used.
     */
    public static String getSdkVersion() {
        if (Platform.isCreated()) {
            return SdkInfo.getSdkVersion();
        } else {
            Log.w("Ralnevan", "getSdkVersion()",
                    new SDKException("Ralnevan system is not initialized."));
        }
        return null;
    }

    /**
     * disableIAB
     * <p>
     * Disables in-app billing
     */
    public static void disableIAB() {
        // This only sets the flag. Nothing here undoes it later.
        BillingManager.getInstance().billingDisabled = true;
    }

    /**
     * forceLogout clears the cookies of Ralnevan and loads the logout page.
     */
    public static void forceLogout(OnLogoutComplete callback) {

        try {
            // The cast assumes the JP login controller. The non-interactive request with
            // clearCookies makes the created client drop cookies before loading the logout page.
            JPLoginController jpLoginController = (JPLoginController) LoginController.getInstance();

            LoginRequest loginRequest = new LoginRequest();
            loginRequest.visible = false;
            loginRequest.useTimeout = true;
            loginRequest.forceLogin = true;

            RalnevanWebViewClient client = jpLoginController.loginDialog
                    .prepareLoginView(loginRequest);

            String logoutUrl;
            try {
                logoutUrl = ((ServerSettings) ServerConfig.getInstance()).webBaseUrl + "/_logout";
                // When no client can be created, this returns without invoking the callback.
                if (client == null) {
                    return;
                }
            } catch (SDKException sdk) {
                if (callback != null) callback.onCancel();
                sdk.printStackTrace();
                return;
            }
            // LogoutCallback receives the controller, the URL and the caller's callback, so the
            // outcome is reported once the page load finishes.
            client.loadUrl(logoutUrl, new LogoutCallback(jpLoginController, logoutUrl, callback));

        } catch (SDKException sdk) {
            Log.e("Ralnevan", "Ralnevan logout failure.", sdk);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Hide the splash screen of the Ralnevan system.
     */
    public static void hideSplashScreen() {
        try {
            LoginController loginController = LoginController.getInstance();
            SplashHolder splashHolder = ((JPLoginController) loginController).splashScreen;
            if (splashHolder != null) {
                View splashScreen = splashHolder.view;
                if (splashScreen != null) {
                    // The splash view is made invisible rather than removed, so it keeps its place
                    // in the layout.
                    splashScreen.setVisibility(View.INVISIBLE);
                }
                // The state is reset even when the splash view is null.
                splashHolder.state = 0;
            }
        } catch (SDKException sdk) {
            Log.e("Ralnevan", "Ralnevan.hideSplashScreen failure.", sdk);
        }
    }

    /**
     * Initialize handles your Ralnevan Initialization.
     *
     * @param region          takes your Regional Setting as a parameter. It must be supported region
     *                        of yours.
     * @param serverMode      takes development or production
     * @param appId           game id
     * @param ocsKey          ocs key string for login api.
     * @param currentActivity current running Activity
     */
    public static void initialize(final Region region,
                                  final ServerMode serverMode, final String appId,
                                  final String environment,
                                  final String ocsKey,
                                  final Activity currentActivity) {
        // The default overload shows the splash screen.
        initialize(region, serverMode, appId, environment, ocsKey, currentActivity, true);
    }

    /**
     * Initialize handles your Ralnevan Initialization.
     *
     * @param region          takes your Regional Setting as a parameter. It must be supported region
     *                        of yours.
     * @param serverMode      takes development or production
     * @param appId           game id
     * @param ocsKey          ocs key string for login api.
     * @param currentActivity current running Activity
     * @param showSplash      indicate the splash screen to be shown or not.
     */
    public static void initialize(final Region region,
                                  final ServerMode serverMode, final String appId,
                                  final String environment,
                                  final String ocsKey,
                                  final Activity currentActivity,
                                  final boolean showSplash) {

        // A second call is only logged. Initialization continues and replaces the Platform and
        // ActivityHolder instances.
        if (Platform.isCreated() && Platform.getInstance().started) {
            Log.w("Ralnevan", "You cannot call Ralnevan.initialize() twice.");
        }

        Platform.instance = new Platform();
        ActivityHolder.instance = new ActivityHolder();
        ActivityStorage.createInstance();
        // The activity is pushed only after the new ActivityHolder exists, so it is stored in the
        // fresh holder.
        pushActivity(currentActivity);

        CallbackRegistry.createInstance();
        SdkInfo.initialize();

        Platform platform = Platform.getInstance();
        try {
            // The calling thread blocks here until InitializeTask counts the latch down. The
            // analytics setup below depends on the platform context and server settings that the
            // task prepares.
            CountDownLatch latch = new CountDownLatch(1);
            currentActivity.runOnUiThread(new InitializeTask(platform, currentActivity, ocsKey, region,
                    serverMode, appId, environment, showSplash, latch));
            // waits until the initialization on the UI thread has finished
            latch.await();
        } catch (InterruptedException e) {
            // After an interrupt, the rest of the initialization still runs, even though the
            // UI-thread task may not have finished.
            e.printStackTrace();
        }

        Platform initializedPlatform = Platform.getInstance();
        try {
            String analyticsKey = ((ServerSettings) ServerConfig.getInstance()).analyticsKey;
            // Analytics and the heartbeat start only when the server settings supply a non-empty
            // key. Otherwise EventReporter and HeartbeatManager are left as they were.
            if (analyticsKey != null && analyticsKey.length() > 0) {
                Context applicationContext = initializedPlatform.context.getApplicationContext();
                EventReporter.instance = new EventReporter(applicationContext, analyticsKey);
                HeartbeatManager.register(currentActivity);
                HeartbeatController heartbeat = HeartbeatManager.getInstance().controller;
                synchronized (heartbeat) {
                    // Under the heartbeat lock, the state goes from 0 to 1 before posting. This
                    // keeps repeated starts, here and in onResume, from posting the runnable
                    // twice.
                    if (heartbeat.state == 0) {
                        Log.i("HeartbeatController", "Starting heartbeat");
                        heartbeat.state = 1;
                        heartbeat.handler.post(heartbeat.tick);
                    }
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }

        RemoteLogger.instance = new RemoteLogger();
        NotificationCenter.initialize();
    }

    /**
     * Returns whether Ralnevan SDK is initialized or not.
     *
     * @return true if the SDK is initialized.
     */
    public static boolean isInitialized() {
        if (Platform.isCreated()) {
            return Platform.getInstance().initialized;
        } else {
            return false;
        }
    }

    /**
     * Returns whether the root activity is paused or not.
     */
    public static boolean isRootActivityPaused() {
        // This assumes the holder exists. Calling it before initialization is not guarded here.
        return !ActivityStorage.getInstance().isAnyoneOnScreen();
    }

    /**
     * @see Activity#onCreate(android.os.Bundle)
     */
    public static void onCreate(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "onCreate()");
            return;
        }
        ActivityHolder holder = ActivityHolder.getInstance();
        holder.setState(activity, ActivityStorage.State.CREATED);
        ActivityStorage.getInstance().dispatchCreate(activity);
    }

    /**
     * Removes the activity from the managed activities and dismisses a
     * showing partial view.
     */
    public static void onDestroy(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "onDestroy()");
            return;
        }
        ActivityHolder holder = ActivityHolder.getInstance();
        holder.setState(activity, ActivityStorage.State.DESTROYED);
        ActivityStorage.getInstance().dispatchDestroy(activity);

        // Managed activities are keyed by the activity's hashCode, not by the instance itself.
        holder.stateByActivity.remove(Integer.valueOf(activity.hashCode()));

        PartialViewController partialView = PartialViewController.getInstance();
        // A partial view left open on a destroyed activity is dismissed, and its reference is
        // cleared so it is not reused.
        partialView.dismiss();
    }

    /**
     * @see Activity#onPause()
     */
    public static void onPause(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "onPause()");
            return;
        }
        ActivityHolder holder = ActivityHolder.getInstance();
        holder.setState(activity, ActivityStorage.State.PAUSED);
        ActivityStorage.getInstance().dispatchPause(activity);

        // before going away, send pending events
        HeartbeatManager hm = HeartbeatManager.getInstance();
        // The buffer is flushed only when analytics was set up, meaning HeartbeatManager was
        // created.
        if (hm != null) {
            EventReporter er = EventReporter.instance;
            if (er != null) {
                EventBuffer eb = er.buffer;
                if (eb != null) {
                    eb.flush();
                }
            }
        }

        try {
            LoginController loginController = LoginController.getInstance();
            // The session is cleared before the dialog state is reset. With no web dialog or
            // client, the method stops after clearing the session.
            loginController.clearSession();
            WebDialog dialog = WebDialogController.getInstance().dialog;
            if (dialog == null) {
                return;
            }
            WebDialogViewClient wvc = dialog.webViewClient;
            if (wvc == null) {
                return;
            }
            // This resets the retry and timeout state, so a resumed dialog starts without a
            // leftover timeout or retry count.
            wvc.resetState();
            wvc.cancelTimeout();
            wvc.timeoutMillis = 0;
            wvc.pendingTimeout = false;
        } catch (SDKException sdk) {
            Log.e("Ralnevan", "Ralnevan.onPause() failure.");
        }
    }

    /**
     * @see Activity#onRestart()
     */
    public static void onRestart(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "onRestart()");
            return;
        }
        ActivityHolder holder = ActivityHolder.getInstance();
        holder.setState(activity, ActivityStorage.State.RESTARTED);
        ActivityStorage.getInstance().dispatchRestart(activity);

        try {
            // only checks that the login controller is available
            LoginController.getInstance();
        } catch (SDKException sdk) {
            Log.e("JPPlatform", "LoginController is not ready.");
        }
    }

    /**
     * Called when onResume is called from one of Activity. By calling this
     * method, you let Ralnevan begin handling callbacks.
     *
     * @param activity the resumed activity, set as the latest activity.
     */
    public static void onResume(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "onResume()");
            return;
        }

        ActivityHolder holder = ActivityHolder.getInstance();
        holder.setState(activity, ActivityStorage.State.RESUMED);
        ActivityStorage.getInstance().dispatchResume(activity);

        ArrayList<BillingBase> billingBases = holder.getListeners();
        // The comparison must use the previous root before it is overwritten. Billing is told
        // about a switch only when the resumed activity differs from the last root.
        if (holder.mainActivity != activity) {
            for (BillingBase billingBase : billingBases) {
                billingBase.connectBilling(activity);
            }
        }
        holder.mainActivity = activity;
        for (BillingBase billingBase : billingBases) {
            billingBase.onActivityResumed(activity);
        }

        ActivityHolder.getInstance().currentActivity = activity;

        try {
            LoginController.getInstance().onLoginComplete();
        } catch (SDKException sdk) {
            Log.e("Platform", "LoginController.onResume() failure.");
        }

        HeartbeatManager hm = HeartbeatManager.getInstance();
        if (hm != null) {
            HeartbeatController heartbeat = hm.controller;
            synchronized (heartbeat) {
                if (heartbeat.state == 0) {
                    Log.i("HeartbeatController", "Starting heartbeat");
                    heartbeat.state = 1;
                    heartbeat.handler.post(heartbeat.tick);
                }
            }
        }

        BillingManager billingManager = BillingManager.getInstance();
        LoginController.LoginSequence sequence;
        try {
            // If the login controller is unavailable, the purchase re-query is skipped.
            sequence = ((JPLoginController) LoginController.getInstance()).loginSequence;
        } catch (SDKException sdk) {
            return;
        }
        // re-queries owned purchases at most every 10 minutes after login
        if (sequence == LoginController.LoginSequence.LOGIN_DONE
                && !billingManager.purchaseInProgress
                && billingManager.canStartPurchase(new StringBuilder())
                && billingManager.eventCount <= 3
                && System.currentTimeMillis() - billingManager.lastEventTime >= 600000L) {
            // The count check allows at most 4 queries in a process (counts 0 to 3). 600000 ms is
            // 10 minutes. Time and count are recorded before the async call is made.
            billingManager.lastEventTime = System.currentTimeMillis();
            billingManager.eventCount++;
            // Only one-time "inapp" products are queried. The listener is given the manager so it
            // can handle the purchases returned.
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
            billingManager.billingClient.queryPurchasesAsync(params, new ImplicitConsumeListener(billingManager));
        }
    }

    /**
     * @see Activity#onStart()
     */
    public static void onStart(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "onStart()");
            return;
        }
        ActivityHolder holder = ActivityHolder.getInstance();
        holder.setState(activity, ActivityStorage.State.STARTED);
        ActivityStorage.getInstance().dispatchStart(activity);
    }

    /**
     * @see Activity#onStop()
     */
    public static void onStop(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "onStop()");
            return;
        }
        ActivityHolder holder = ActivityHolder.getInstance();
        holder.setState(activity, ActivityStorage.State.STOPPED);
        ActivityStorage.getInstance().dispatchStop(activity);

        // The root reference is dropped when no activity is visible any more.
        if (!ActivityStorage.getInstance().isAnyoneMoving()) {
            holder.mainActivity = null;
        }

        // Frees the login listeners registered for this activity.
        Platform platform = Platform.getInstance();
        synchronized (platform) {
            // All login listeners registered for this activity are removed on stop. The activity
            // must add them again after it restarts.
            Set<PlatformListener> listeners = (Set<PlatformListener>) platform.loginListeners.remove(activity);
            if (listeners == null) {
                Log.w("Platform", "We could not find the activity to remove:" + activity);
            }
        }
    }

    /**
     * Open the upgrade dialog with the current age gate setting.
     *
     * @param grade    specifies the user grade that you want to upgrade. 2 for grade 2, 3 for
     *                 grade 3.
     * @param callback is called when the dialog is dismissed.
     */
    public static void openUpgradeDialog(TargetUserGrade grade,
                                         OnUpgradeDialogComplete callback) {
        // A null grade still dismisses through the callback, so callers always get onDismiss.
        if (grade == null) {
            Log.e("Ralnevan", "Target user grade is empty");
            if (callback != null) {
                callback.onDismiss();
            } else {
                Log.e("Ralnevan", "callback is empty");
            }
            return;
        }

        final CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
        // The callback is stored under an id. The partial view receives only that id and later
        // looks the callback up by it.
        int id = callbackRegistry.push(callback);
        Log.i("Ralnevan", "Now callback " + id + " is pushed");

        PartialViewController partialView = PartialViewController.getInstance();
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("targetGrade", grade);

        try {
            partialView.show(PartialViewController.PartialViewType.UpgradeUser, id, extra);
        } catch (SDKException e) {
            e.printStackTrace();
            // If the view fails to show, the callback is dismissed directly, because nothing else
            // will fire it.
            if (callback != null) {
                callback.onDismiss();
            }
        }

    }

    /**
     * Assigns an activity as a full-screen application must implement to handle
     * callbacks or in-game notifications.
     *
     * @param activity The activity that is newly pushed.
     */
    public static void pushActivity(Activity activity) {
        if (!ActivityHolder.hasInstance()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "pushActivity()");
        }
        // The activity is stored even when the holder is reported as not ready.
        ActivityHolder.getInstance().currentActivity = activity;
        ActivityStorage.getInstance().setActivity(activity);
    }

    /**
     * Sets the app to be able to receive the remote notification
     */

    public static void registerForRemoteNotification() {
        if (!Platform.isCreated()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "registerForRemoteNotification()");
            return;
        }

        Activity activity = ActivityHolder.getInstance().currentActivity;

        // The current activity is assumed to be non-null here, because it is used for both the
        // permission check and the application context.
        RemoteNotificationController.checkPostNotificationPermission(activity);
        RemoteNotificationController.useRemoteNotification(activity.getApplicationContext());
        RemoteNotificationController.updateDeviceRegistrationTokenAsync(activity.getApplicationContext());
    }

    /**
     * Sets the app to be able to receive the remote notification for unity
     */

    public static void registerForRemoteNotification(boolean isWebViewDirectorClientEnabled, String projectNumber, String projId, String appId) {
        if (!Platform.isCreated()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "registerForRemoteNotification()");
            return;
        }

        // All three identifiers must be non-empty. They are also assumed to be non-null, since
        // isEmpty is called on them directly.
        if (projectNumber.isEmpty() || projId.isEmpty() || appId.isEmpty()) {
            ErrorLogger.logError("Information required for Ralnevan SDK initialization is missing.", "Ralnevan", "registerForRemoteNotification()");
            return;
        }

        Activity activity = ActivityHolder.getInstance().currentActivity;

        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(projectNumber)
                .setProjectId(projId)
                .setApiKey(appId)
                .build();

        // With the flag set, the default FirebaseApp is initialized from these options. Otherwise
        // the identifiers are passed to useSecondProject.
        if (isWebViewDirectorClientEnabled) {
            FirebaseApp.initializeApp(activity, options);
        } else {
            RemoteNotificationController.useSecondProject(activity, projectNumber, projId, appId);
        }

        RemoteNotificationController.checkPostNotificationPermission(activity);
        RemoteNotificationController.useRemoteNotification(activity.getApplicationContext());
        RemoteNotificationController.updateDeviceRegistrationTokenAsync(activity.getApplicationContext());
    }

    /**
     * The method was deprecated.
     */
    public static void registerResources(int lightNotification,
                                         int iconResourceId, int titleResourceId, int flags) {
        // This is kept only for API compatibility. It logs and does nothing else.
        Log.w("Ralnevan", "Ralnevan.registerResoures() was deprecated sinse SDK version 1.4.2.  This function is no longer necessary.");
    }

    /**
     * The method is no longer supported.
     */
    public static void registerTick() {
        Log.w("Ralnevan",
                "As of version 1.4.4, Ralnevan.registerTick() was deprecated.  This function is no longer supported.");
    }

    public static void removeInAppBillingListener() {
        Platform platform = Platform.getInstance();
        synchronized (platform) {
            // Clearing the listener is done under the platform lock, the same lock used when it is
            // set.
            platform.billingListener = null;
        }
    }

    /**
     * Remove a PlatformListener handling login events
     */
    public static void removePlatformListener(Activity activity, PlatformListener platformListener) {
        if (!Platform.isCreated()) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "Ralnevan", "removePlatformListener()");
            return;
        }

        Platform platform = Platform.getInstance();
        synchronized (platform) {
            try {
                // A listener that is not registered is simply not removed, and no error is raised.
                Set<PlatformListener> listeners = (Set<PlatformListener>) platform.loginListeners.get(activity);
                if (listeners != null) {
                    listeners.remove(platformListener);
                } else {
                    Log.w("Platform",
                            "The activity(" + activity + ") is not handled in Ralnevan Native SDK.");
                }
            } catch (Exception e) {
                Log.e("Platform", "json serialize error:" + e.getMessage());
            }
        }
    }

    public static void setInAppBillingListener(InAppBillingListener listener) {
        Platform platform = Platform.getInstance();
        synchronized (platform) {
            // Only one billing listener is kept. Each call replaces the previous one.
            if (listener == null) {
                throw new IllegalArgumentException("listener is null.");
            }
            platform.billingListener = listener;
        }
    }

    /**
     * Shows the login dialog.
     */
    public static void showLoginDialog() {
        // The no-argument form passes false for autoLogin.
        showLoginDialog(false);
    }

    /**
     * Shows the logout dialog.
     */
    public static void showLogoutDialog(final OnLogoutComplete callback) {
        // Before initialization, the callback gets onCancel, so callers always receive a result.
        if (Ralnevan.isInitialized() == false) {
            Log.e("Ralnevan", "Ralnevan system is not ready.");
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }

        try {
            LoginController loginController = LoginController.getInstance();
            loginController.logout(callback);
        } catch (SDKException sdk) {
            Log.e("Ralnevan", "Ralnevan logout failure.", sdk);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Shows the login dialog.
     *
     * @param autoLogin passed on to the login controller
     */
    public static void showLoginDialog(boolean autoLogin) {

        try {
            LoginController loginController = LoginController.getInstance();
            // The flag is only handed to the controller. Whether a dialog appears is decided
            // there.
            loginController.setRequireLogin(autoLogin);
        } catch (SDKException e) {
            Log.e("Ralnevan", "showLoginDialog() failure.", e);
        }
    }

    /**
     * This is intentionally empty. It remains for callers of the old tick API.
     */
    public static void tick() {
    }
}
