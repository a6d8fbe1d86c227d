/*
 * Stand-in for the Crittercism crash-report SDK (com.crittercism.app.Crittercism). The SDK keeps the
 * user name, metadata and the latest breadcrumbs to send with a crash report; this one keeps them
 * in memory (the last 100 breadcrumbs, as the SDK does) and sends nothing.
 */
package com.crittercism.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Crittercism {
    public static final List<String> breadcrumbs = new ArrayList<String>();
    public static String appId;
    public static String username;
    public static JSONObject metadata;

    public static synchronized void init(Context context, String appID, JSONObject config) {
        appId = appID;
        breadcrumbs.clear();
        breadcrumbs.add("session_start");
    }

    public static void setUsername(String name) {
        username = name;
    }

    public static void setMetadata(JSONObject data) {
        metadata = data;
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        if (appId == null) {
            return;
        }
        if (breadcrumbs.size() == 100) {
            breadcrumbs.remove(0);
        }
        breadcrumbs.add(breadcrumb);
    }
}
