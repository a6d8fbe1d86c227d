package com.ralnevan.android;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import app.dialog.MatchingDialogListener;
import app.dialog.ServerSettings;

import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The process-wide identity of the app and its session: created by Ralnevan.initialize, filled by
 * InitializeTask.
 */
public final class Platform {

    public static Platform instance;

    public Context context;
    public String appId;
    public Ralnevan.MarketCode marketCode;
    public Ralnevan.ServerMode serverMode;
    public Ralnevan.Region region;
    public int versionCode;
    public String versionName;
    /** The install's persistent UUID; deviceId is the same value, sent hashed. */
    public String uuid;
    public String deviceId;
    /** SHA-1 of the app's signing certificate, sent as SP_SDK_SIGNATURE. */
    public String generatedHash = "";
    public String mobileCarrier = "";
    public boolean playableWithoutLogin;
    /** Non-null once InitializeTask has run. */
    public Object platformState;
    public boolean started;
    public boolean initialized;
    /** PlatformListeners per activity. */
    public final HashMap<Object, Set<Ralnevan.PlatformListener>> loginListeners = new HashMap<Object, Set<Ralnevan.PlatformListener>>();
    public Ralnevan.InAppBillingListener billingListener;

    public static boolean isCreated() {
        return instance != null;
    }

    public static Platform getInstance() {
        return instance;
    }

    /** Every PlatformListener of every activity, once each. */
    public synchronized HashSet<Ralnevan.PlatformListener> getLoginListeners() {
        HashSet<Ralnevan.PlatformListener> all = new HashSet<Ralnevan.PlatformListener>();
        for (Set<Ralnevan.PlatformListener> set : loginListeners.values()) {
            all.addAll(set);
        }
        return all;
    }

    public String getAppId() {
        return appId;
    }

    public Ralnevan.MarketCode getMarketCode() {
        return marketCode;
    }

    public int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Opens the dashboard on a user's profile; the listener hears when it closes. */
    public void openDashboard(String userId, Service.OnDialogComplete listener) throws SDKException {
        String requestId = UUID.randomUUID().toString();
        String url = ((ServerSettings) ServerConfig.getInstance()).apiHost + "/_dashboard?user_id=" + userId;
        RalnevanDashboardActivity.openDashboard(requestId, url, new MatchingDialogListener(requestId, listener));
    }

    /** The menu key is swallowed by the SDK's dialogs. */
    public static boolean isMenuKeyEvent(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_MENU;
    }

    public static String getPrimaryAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
