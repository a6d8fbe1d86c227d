/*
 * Process-wide singleton that decides whether the app still has a live session for the heartbeat.
 * register() creates the instance on first use and attaches its activity counter to the
 * Application. isSessionActive() combines the activity holder's view of resumed and main
 * activities with that counter. getInstance() can return null, and it logs only when the server
 * environment is production or unknown.
 */
package com.ralnevan.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.activity.ActivityHolder;

import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;

import app.dialog.ServerSettings;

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
                // Unregistering before registering leaves one registration of the same callbacks
                // object, so calling register from every activity does not count starts twice.
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    public static HeartbeatManager getInstance() {
        if (instance == null) {
            // If the config lookup fails, env stays null and the error is logged; a non-production
            // environment gets no log.
            ServerConfig.ServerEnv env = null;
            try {
                env = ((ServerSettings) ServerConfig.getInstance()).env;
            } catch (SDKException e) {
                e.printStackTrace();
            }
            if (env == null || env == ServerConfig.ServerEnv.Prod) {
                Log.e("HeartbeatController", "Platform is not initialized.");
            }
        }
        return instance;
    }

    public final boolean isSessionActive() {
        ActivityHolder holder = ActivityHolder.getInstance();
        // The && groups before the ||: a null holder, or (background and on the main activity). The
        // main activity is dropped when the last activity stops (Ralnevan.onStop), which counts too.
        if (holder == null || !holder.hasResumedActivity() && (holder.getMainActivity() == null || holder.currentActivity == holder.getMainActivity())) {
            // In these cases the counter decides; for example, one started activity gives a count
            // of 1 and an active session, and none gives 0 and an inactive one.
            LifecycleCallbacks lifecycleCallbacks = this.lifecycleCallbacks;
            return lifecycleCallbacks != null && lifecycleCallbacks.activityCount > 0;
        }
        // Otherwise the session is active, for example when any activity is resumed, or when the
        // current activity is not the main one.
        return true;
    }

    /** Counts the app's started activities, so the session stays active while one is on screen. */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Started minus stopped activities since registration. It never goes below zero, so a stop
         * without a matching start is ignored.
         */
        public int activityCount;

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activityCount > 0) {
                activityCount--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Override
    public final void finalize() {
        // When the manager is garbage-collected, the tick is stopped under the controller's lock
        // in the same way as in HeartbeatTask.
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
