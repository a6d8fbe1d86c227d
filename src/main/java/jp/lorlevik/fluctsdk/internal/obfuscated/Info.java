package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.Lorlevik;

/**
 * Screen sizes and the Open Measurement partner for ad requests: the absolute size in pixels, the
 * apparent size in dp.
 */
public class Info {
    private static final DeviceInfo3 DEVICE_INFO = new DeviceInfo3();

    public static String resolveAbsoluteWidth(Context context) {
        return DEVICE_INFO.getScreenWidth(context);
    }

    public static String resolveAbsoluteHeight(Context context) {
        return DEVICE_INFO.getScreenHeight(context);
    }

    public static String getApparentWidth(Context context) {
        return DEVICE_INFO.getScreenWidthDp(context);
    }

    public static String getApparentHeight(Context context) {
        return DEVICE_INFO.getScreenHeightDp(context);
    }

    public static String omidPartnerName() {
        return DEVICE_INFO.getSdkName();
    }

    public static String omidPartnerVersion() {
        return Lorlevik.getVersion();
    }
}
