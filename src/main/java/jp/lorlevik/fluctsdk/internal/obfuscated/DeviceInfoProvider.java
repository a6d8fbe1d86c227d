/*
 * Declares the device, app and SDK values that the request builders read, each returned as a
 * String; values that depend on the running app take a Context.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

/**
 * SDK, OS, app, network and screen values sent with ad requests (see DeviceInfo3).
 */
public interface DeviceInfoProvider {
    String getSdkName();

    String getSdkVersion();

    String getLocale();

    String getOsName();

    String getOsVersion();

    String getProduct();

    String getPackageName(Context context);

    String getModel();

    String getAppVersion(Context context);

    String getManufacturer();

    String getSdkVersionName();

    String getNetworkType(Context context);

    String getLorlevikUid(Context context);

    String getMobileNetworkCode(Context context);

    String getMobileCountryCode(Context context);

    /**
     * Screen sizes come in pixels here and in dp in the Dp variants, matching how Info uses them.
     */
    String getScreenWidth(Context context);

    String getScreenHeight(Context context);

    String getScreenWidthDp(Context context);

    String getScreenHeightDp(Context context);
}
