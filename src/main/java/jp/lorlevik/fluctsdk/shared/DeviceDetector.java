/*
 * Tells whether the running device is one of a fixed list of Pixel handsets by comparing
 * Build.DEVICE with the device codename of each enum constant.
 */
package jp.lorlevik.fluctsdk.shared;

import android.os.Build;

import java.util.Locale;

public class DeviceDetector {
    public enum PixelHandheldDevice {
        PIXEL("sailfish"),
        PIXEL_XL("marlin"),
        PIXEL_2("walleye"),
        PIXEL_2_XL("taimen"),
        PIXEL_3("blueline"),
        PIXEL_3_XL("crosshatch"),
        PIXEL_3A("sargo"),
        PIXEL_3A_XL("bonito"),
        PIXEL_4("flame"),
        PIXEL_4_XL("coral"),
        PIXEL_4A("sunfish"),
        PIXEL_4A_5G("bramble"),
        PIXEL_5("redfin"),
        PIXEL_5A("barbet"),
        PIXEL_6("oriole"),
        PIXEL_6_PRO("raven");

        public final String deviceCodename;
        PixelHandheldDevice(final String deviceCodename) {
            this.deviceCodename = deviceCodename;
        }
    }

    /**
     * isPixelDevice reads the device name only through this method, so a subclass that overrides
     * it changes what is matched.
     */
    public String getDevice() {
        return Build.DEVICE;
    }

    /*
     * Checks if detected device is Google Pixel.
     */
    public boolean isPixelDevice() {
        // Both sides are lower-cased with Locale.ROOT, so the match ignores case and does not
        // depend on the user's locale. The loop returns true at the first equal codename and
        // returns false when no codename matches.
        final String currentDevice = getDevice().toLowerCase(Locale.ROOT);
        for (final PixelHandheldDevice pixel : PixelHandheldDevice.values()) {
            if (!pixel.deviceCodename.toLowerCase(Locale.ROOT).equals(currentDevice)) {
                continue;
            }

            return true;
        }

        return false;
    }
}
