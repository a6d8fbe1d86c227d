/*
 * Gathers the device and app values attached to each log event. getInstance lazily builds one
 * provider per process, tied to the application context of the first caller. getParams then reads
 * every value fresh from DeviceInfo3 and the default time zone into a new map on each call.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.lorlevik.fluctsdk.internal.obfuscated.DeviceInfo3;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventKey;

/**
 * The device and app values sent with every log event.
 */
public class LogEventDataProvider {
    private static LogEventDataProvider instance;

    private final Context context;
    private final DeviceInfo3 deviceInfo = new DeviceInfo3();

    LogEventDataProvider(Context context) {
        // The application context is kept because the instance lives in a static field for the
        // whole process, so a passed activity would otherwise stay referenced after it ends.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers cannot build two providers; after the first call the
     * context argument is ignored.
     */
    public static synchronized LogEventDataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LogEventDataProvider(context);
        }
        return instance;
    }

    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(LogEventKey.SDK_VERSION.value, deviceInfo.getSdkVersionName());
        params.put(LogEventKey.APP_VERSION.value, deviceInfo.getAppVersion(context));
        params.put(LogEventKey.BUNDLE_IDENTIFIER.value, deviceInfo.getPackageName(context));
        params.put(LogEventKey.OS.value, deviceInfo.getOsName());
        params.put(LogEventKey.OS_VERSION.value, deviceInfo.getOsVersion());
        params.put(LogEventKey.PLATFORM.value, deviceInfo.getSdkName());
        params.put(LogEventKey.DEVICE_NAME.value, deviceInfo.getModel());
        params.put(LogEventKey.HARDWARE_VERSION.value, deviceInfo.getProduct());
        params.put(LogEventKey.LOCALE.value, deviceInfo.getLocale());
        params.put(LogEventKey.TIMEZONE.value, TimeZone.getDefault().getID());
        params.put(LogEventKey.NETWORK.value, deviceInfo.getNetworkType(context));
        return params;
    }
}
