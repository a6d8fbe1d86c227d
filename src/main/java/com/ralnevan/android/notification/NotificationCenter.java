/*
 * Process-wide singleton that posts observer bookkeeping tasks to the main thread through a
 * Handler. initialize must run first: it creates the instance on the first call, and on later
 * calls it keeps that instance and posts a ClearObserversTask. Until then, addObserver and
 * removeObserver log an error and drop the request. Once initialized, they wrap the observer in a
 * task and post it, so every change runs on the UI thread in posting order.
 */
package com.ralnevan.android.notification;

import app.activity.ErrorLogger;

import android.os.Handler;
import android.os.Looper;

import notification.tasks.ClearObserversTask;
import notification.tasks.RegisterObserverTask;
import notification.tasks.UnregisterObserverTask;
import notification.tasks.NotifyObserversTask;

import java.util.ArrayList;

public class NotificationCenter {
    /**
     * Stays null until initialize is called; the static methods check it before doing anything.
     */
    public static NotificationCenter instance = null;
    public RegisterObserverTask addTask = null;
    public final ArrayList observers = new ArrayList();
    /**
     * Bound to the main looper, so posted tasks run later on the UI thread, never inside the
     * calling method.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public UnregisterObserverTask removeTask = null;
    public NotifyObserversTask pendingTask = null;

    private NotificationCenter() {
    }

    public static void initialize() {
        NotificationCenter notificationCenter = instance;
        if (notificationCenter == null) {
            instance = new NotificationCenter();
            // The first call returns without posting anything, since a new instance has nothing
            // queued yet.
            return;
        }
        notificationCenter.mainHandler.post(new ClearObserversTask());
    }

    public static void addObserver(Observer observer) {
        NotificationCenter notificationCenter = instance;
        if (notificationCenter == null) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "NotificationCenter", "addObserver()");
            return;
        }
        RegisterObserverTask registerObserverTask = new RegisterObserverTask(observer);
        // Only the most recently created register task is kept here; each call overwrites the
        // previous reference.
        notificationCenter.addTask = registerObserverTask;
        notificationCenter.mainHandler.post(registerObserverTask);
    }

    public static void removeObserver(Observer observer) {
        NotificationCenter notificationCenter = instance;
        if (notificationCenter == null) {
            ErrorLogger.logError("Ralnevan system is not initialized.", "NotificationCenter", "removeObserver()");
            return;
        }
        UnregisterObserverTask unregisterObserverTask = new UnregisterObserverTask(observer);
        notificationCenter.removeTask = unregisterObserverTask;
        notificationCenter.mainHandler.post(unregisterObserverTask);
    }
}
