/*
 * Static helpers that collect identifiers for analytics events. They return the platform device id
 * passed through HashUtil.sha1Hex, the package name of the current activity, and the SDK
 * target-with-OS string.
 */
package com.ralnevan.android.analytics;

import app.activity.ActivityHolder;

import com.ralnevan.android.Platform;

import app.support.HashUtil;
import app.support.SdkInfo;

public abstract class AnalyticsDeviceInfo {
    public static String getDeviceId() {
        return HashUtil.sha1Hex(Platform.getInstance().deviceId);
    }

    public static String getBundleIdentifier() {
        // The identifier is null whenever the activity holder has no current activity.
        Platform.getInstance();
        // Reads the package name from the current activity; with none, no identifier is returned.
        android.app.Activity activity = ActivityHolder.getInstance().currentActivity;
        if (activity == null) {
            return null;
        }
        return activity.getComponentName().getPackageName();
    }

    public static String getTarget() {
        return SdkInfo.getTargetWithOs();
    }
}
