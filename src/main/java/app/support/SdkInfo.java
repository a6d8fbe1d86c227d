package app.support;

import android.content.Context;
import android.content.res.Resources;

import app.activity.ActivityHolder;

/**
 * These fields stay null until initialize() runs. It calls getResources() on the current activity
 * from ActivityHolder, so that activity must be set first.
 */
public abstract class SdkInfo {
    /**
     * Default SDK version.
     * This is used if the RalnevanSDKVersion resource can not be found in the application package.
     */
    public final static String RALNEVAN_CLIENT_VERSION = "1.14.1";
    /**
     * Client type.
     */
    public final static String RALNEVAN_CLIENT_TYPE = "nativesdk";
    /**
     * Build configuration.
     */
    public final static String RALNEVAN_CLIENT_BUILD_CONFIG = "release";
    /**
     * Build hash.
     */
    public final static String RALNEVAN_CLIENT_BUILD_HASH = "2da2d3b5";

    public static String target;
    public static String targetWithOs;
    public static String sdkVersion;

    public static boolean isDebugBuild() {
        return false;
    }

    public static String getBuildHash() {
        return RALNEVAN_CLIENT_BUILD_HASH;
    }


    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getTarget() {
        return target;
    }

    public static String getTargetWithOs() {
        return targetWithOs;
    }

    public static void initialize() {
        final Context context = ActivityHolder.getInstance().getCurrentActivity();
        Resources res = context.getResources();
        int ralnevanSDKTypeId =
                res.getIdentifier("RalnevanSDKType", "string", context.getPackageName());
        // getIdentifier returns 0 when the resource is missing. When the resource is present,
        // target and targetWithOs get the same value with no OS suffix. Otherwise they are
        // "native" and "native-android".
        if (ralnevanSDKTypeId > 0) {
            target = targetWithOs = res.getString(ralnevanSDKTypeId);
        } else {
            target = "native";
            targetWithOs = target + "-" + "android";
        }
        int ralnevanSDKVersionId =
                res.getIdentifier("RalnevanSDKVersion", "string", context.getPackageName());
        if (ralnevanSDKVersionId > 0) {
            // Without the resource, the built-in default version constant is used.
            sdkVersion = res.getString(ralnevanSDKVersionId);
        } else {
            sdkVersion = RALNEVAN_CLIENT_VERSION;
        }
    }
}
