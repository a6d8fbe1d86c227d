package com.ralnevan.android.analytics;

import android.app.Activity;
import android.util.Log;

import common.ActivityHolder;

import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.ServerConfigProvider;
import com.ralnevan.android.lang.SDKException;

import app.dialog.ServerSettings;

/**
 * Process-wide heartbeat owner, created lazily by register().
 */
public final class HeartbeatManager {
    public static HeartbeatManager instance = null;
    public final HeartbeatController controller;
    public final LifecycleCallbacks lifecycleCallbacks;

    public HeartbeatManager() {
        this.controller = new HeartbeatController(this);
        this.lifecycleCallbacks = new LifecycleCallbacks();
    }

    public static void register(Activity activity) {
        if (instance == null) {
            Log.i("HeartbeatController", "Initializing..");
            instance = new HeartbeatManager();
        }
        HeartbeatManager heartbeatManager = instance;
        if (heartbeatManager.lifecycleCallbacks != null) {
            LifecycleCallbacks lifecycleCallbacks = heartbeatManager.lifecycleCallbacks;
            if (activity != null) {
                // Unregistering first keeps the callbacks from being registered twice when
                // register is called for each activity.
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * May return null; the error is logged only when the environment is production or cannot be
     * read.
     */
    public static HeartbeatManager getInstance() {
        if (instance == null) {
            ServerConfig.ServerEnv env = null;
            try {
                env = ((ServerSettings) ServerConfigProvider.getConfig()).env;
            } catch (SDKException e) {
                e.printStackTrace();
            }
            if (env == null || env == ServerConfig.ServerEnv.Prod) {
                Log.e("HeartbeatController", "Platform is not initialized.");
            }
        }
        return instance;
    }

    /**
     * Active when the app is in the foreground, or the current activity is not the main one;
     * otherwise it falls back on the count of live activities.
     */
    public final boolean isSessionActive() {
        ActivityHolder holder = ActivityHolder.getInstance();
        // The && groups before the ||: a null holder, or (background and on the main activity).
        if (holder == null || !holder.isInForeground() && holder.currentActivity == holder.getMainActivity()) {
            LifecycleCallbacks lifecycleCallbacks = this.lifecycleCallbacks;
            return lifecycleCallbacks != null && lifecycleCallbacks.activityCount > 0;
        }
        return true;
    }

    @Override
    public final void finalize() {
        HeartbeatController controller = this.controller;
        synchronized (controller) {
            if (controller.state == 1) {
                Log.i("HeartbeatController", "Stopping heartbeat");
                controller.handler.removeCallbacks(controller.tick);
                controller.state = 0;
            }
        }
    }
}
