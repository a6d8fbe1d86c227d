package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.lang.SDKException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class UnityProxy {
    public static void dismissLoginDialog() {
        try {
            JPLoginController jpLoginController = (JPLoginController) LoginController.getInstance();
            jpLoginController.dismissLoginDialog();
        } catch (SDKException sdkException) {
            Log.e("UnityProxy", "Could not dismiss login dialog", sdkException);
        }
    }

    public static void initialize(Ralnevan.Region region, Ralnevan.ServerMode serverMode, String appId, String environment,
                                  String ocsKey, Activity currentActivity) {
        // Unity callers never get the native splash screen, because showSplash is fixed to false.
        Ralnevan.initialize(region, serverMode, appId, environment, ocsKey, currentActivity, false);
    }

    /**
     * Called by Unity project to notify Ralnevan that the splash screen was hidden.
     */
    public static void onSplashComplete() {
        Platform platform = Platform.getInstance();

        // Every listener of every activity is notified. This assumes the platform has been
        // created.
        Collection<Set<Ralnevan.PlatformListener>> collection = platform.loginListeners.values();
        Iterator<Set<Ralnevan.PlatformListener>> iterator = collection.iterator();
        while (iterator.hasNext()) {
            Set<Ralnevan.PlatformListener> listeners = iterator.next();
            for (Ralnevan.PlatformListener listener : listeners) {
                listener.onSplashComplete();
            }
        }
    }

    /**
     * Calls Ralnevan.registerForRemoteNotification() from Unity layer
     */
    public static void registerForRemoteNotification(boolean isWebViewDirectorClientEnabled, String projectNumber, String projId, String appId) {

        Ralnevan.registerForRemoteNotification(isWebViewDirectorClientEnabled, projectNumber, projId, appId);
    }

    public static void setupLoginDialog() {
        try {
            JPLoginController jpLoginController = (JPLoginController) LoginController.getInstance();
            // The context may be null when Ralnevan is not initialized. It is passed through
            // unchanged.
            Context context = Ralnevan.getCurrentActivity();
            jpLoginController.createLoginDialog(context);
        } catch (SDKException sdkException) {
            Log.e("UnityProxy", "Could not setup login dialog", sdkException);
        }
    }

    /**
     * Returns the vc name string of the login controller.
     *
     * @return the vc name, or an empty string if Ralnevan is not initialized
     */
    public static String GetvcNameStr() {
        // An empty string means the controller was unavailable. It lets the Unity side avoid
        // receiving null on failure.
        try {
            return LoginController.getInstance().vcName;
        } catch (SDKException se) {
            Log.e("UnityProxy", "Ralnevan is not initialized.");
            return "";
        }
    }
}
