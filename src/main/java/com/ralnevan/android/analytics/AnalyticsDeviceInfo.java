package com.ralnevan.android.analytics;

import app.activity.ActivityHolder;

import com.ralnevan.android.Platform;

import app.support.HashUtil;
import app.support.SdkInfo;

public abstract class AnalyticsDeviceInfo {
    /**
     * Sends a hash of the platform device id instead of the raw value.
     */
    public static String getDeviceId() {
        return HashUtil.sha1Hex(Platform.getInstance().deviceId);
    }

    public static String getBundleIdentifier() {
        Platform.getInstance();
        // Requires a current activity; with none, this throws a NullPointerException while the
        // event is being built.
        return ActivityHolder.getInstance().currentActivity.getComponentName().getPackageName();
    }

    public static String getTarget() {
        return SdkInfo.getTargetWithOs();
    }
}
