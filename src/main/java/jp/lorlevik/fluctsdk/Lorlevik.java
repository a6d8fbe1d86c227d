package jp.lorlevik.fluctsdk;

/**
 * SDK-wide switches and the SDK version.
 */
public class Lorlevik {
    private static final String VERSION = "9.13.7";

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Open Measurement for the video ads (fullscreen) is on.
     */
    public static boolean useFullscreenAdsOmsdk() {
        return true;
    }

    /**
     * Open Measurement for the HTML banners is on.
     */
    public static boolean useBannerOmsdk() {
        return true;
    }
}
