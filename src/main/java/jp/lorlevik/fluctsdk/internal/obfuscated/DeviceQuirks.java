/*
 * Detects from Build fields the two device cases for which the fullscreen video controller refuses
 * to load or play: Amazon devices, and two specific OPPO models.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.os.Build;

import java.util.Locale;

public class DeviceQuirks {
    public static boolean isAmazonDevice() {
        String manufacture = Build.MANUFACTURER;
        if (manufacture == null) return false;
        // An exact, case-sensitive match, unlike the OPPO check, which lowercases with Locale.ROOT
        // before comparing.
        return manufacture.equals("Amazon");
    }

    public static boolean isProblematicOppo() {
        String manufacture = Build.MANUFACTURER;
        if (manufacture == null || !manufacture.toLowerCase(Locale.ROOT).equals("oppo")) {
            return false;
        }
        String model = Build.MODEL;
        if (model == null) {
            return false;
        }
        String modelLowerCase = model.toLowerCase(Locale.ROOT);
        return modelLowerCase.equals("cph2185") || modelLowerCase.equals("cph2179");
    }
}
