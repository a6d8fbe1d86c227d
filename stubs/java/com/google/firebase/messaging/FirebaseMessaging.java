/*
 * Stand-in for Firebase's FirebaseMessaging (the members the app calls): hands out this
 * installation's registration token for an app's project. The token is made once per installation
 * and project and kept in the app's preferences, as FCM keeps it.
 */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private final FirebaseApp app;

    public FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class);
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0);
        String key = "|T|" + app.getOptions().getProjectId() + "|" + app.getName();
        String token;
        synchronized (FirebaseMessaging.class) {
            token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "").substring(0, 22) + ":APA91b" + Integer.toHexString(app.getOptions().getProjectId().hashCode());
                prefs.edit().putString(key, token).commit();
            }
        }
        task.complete(token, null);
        return task;
    }
}
