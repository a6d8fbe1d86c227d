/*
 * Supplies device, app and SDK descriptors as strings for DeviceInfoProvider. SDK name, version
 * and OS name are literals, and device details come from android.os.Build and the default Locale.
 * Network type, the persistent ID, the carrier codes and the app version are delegated to
 * DeviceInfo2. Screen sizes are read from the Context's display metrics.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfo3 implements DeviceInfoProvider {

    @Override
    public String getSdkName() {
        return "Fluctjp";
    }

    @Override
    public String getSdkVersion() {
        // getSdkVersionName returns the same literal, so the two values change together.
        return "9.13.7";
    }

    @Override
    public String getLocale() {
        // Locale.toString gives a form such as "ja_JP", or just "en" when no country is set.
        return Locale.getDefault().toString();
    }

    @Override
    public String getOsName() {
        return "Android";
    }

    @Override
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getProduct() {
        return android.os.Build.PRODUCT;
    }

    @Override
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    @Override
    public String getModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public String getAppVersion(Context context) {
        return DeviceInfo2.getAppVersionName(context);
    }

    @Override
    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    @Override
    public String getSdkVersionName() {
        return "9.13.7";
    }

    @Override
    public String getNetworkType(Context context) {
        return DeviceInfo2.getNetworkType(context);
    }

    @Override
    public String getLorlevikUid(Context context) {
        return DeviceInfo2.getOrCreatePersistentId(context);
    }

    @Override
    public String getMobileNetworkCode(Context context) {
        return DeviceInfo2.getMobileNetworkCode(context);
    }

    @Override
    public String getMobileCountryCode(Context context) {
        return DeviceInfo2.getMobileCountryCode(context);
    }

    @Override
    public String getScreenWidth(Context context) {
        // Raw pixel counts from the resources' current display metrics, so the values follow the
        // current configuration.
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    public String getScreenHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public String getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Divides pixels by density and rounds to the nearest int. For example, 1080 px at density
        // 2.625 gives 411.43, which becomes "411".
        return String.valueOf(Math.round((float) dm.widthPixels / dm.density));
    }

    @Override
    public String getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return String.valueOf(Math.round((float) dm.heightPixels / dm.density));
    }
}
