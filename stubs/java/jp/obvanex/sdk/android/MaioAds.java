// Stand-in for the Maio SDK's MaioAds: init with a media id reports, for each zone of that media,
// whether it can show (an ad in stock) or is out of stock; show plays a zone's ad to the end and
// the zone then has none. The zones and their stock, which Maio's servers hold, are set by a run or
// test with standInZone; an unknown media id fails with INVALID_ARGUMENT.
package jp.obvanex.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MaioAds {
    private static final Handler main = new Handler(Looper.getMainLooper());
    /** media id -> (zone id -> an ad in stock) */
    private static final Map<String, Map<String, Boolean>> media = new HashMap<>();
    private static Map<String, Boolean> zones;
    private static MaioAdsListenerInterface listener;
    private static boolean testMode;

    public static void standInZone(String mediaId, String zoneId, boolean inStock) {
        if (!media.containsKey(mediaId)) {
            media.put(mediaId, new LinkedHashMap<String, Boolean>());
        }
        media.get(mediaId).put(zoneId, inStock);
    }

    public static void setAdTestMode(boolean adTestMode) {
        testMode = adTestMode;
    }

    public static void init(Activity activity, final String mediaId, final MaioAdsListenerInterface maioListener) {
        listener = maioListener;
        main.post(() -> {
            zones = media.get(mediaId);
            if (zones == null) {
                listener.onFailed(FailNotificationReason.INVALID_ARGUMENT, "");
                return;
            }
            listener.onInitialized();
            for (Map.Entry<String, Boolean> zone : zones.entrySet()) {
                if (zone.getValue()) {
                    listener.onChangedCanShow(zone.getKey(), true);
                } else {
                    listener.onFailed(FailNotificationReason.AD_STOCK_OUT, zone.getKey());
                }
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return zones != null && Boolean.TRUE.equals(zones.get(zoneId));
    }

    public static void show(final String zoneId) {
        if (!canShow(zoneId)) {
            return;
        }
        zones.put(zoneId, false);
        main.post(() -> {
            listener.onOpenAd(zoneId);
            listener.onStartedAd(zoneId);
            listener.onFinishedAd(30, false, 30, zoneId);
            listener.onChangedCanShow(zoneId, false);
            listener.onClosedAd(zoneId);
        });
    }

    public static String getSdkVersion() {
        return "1.1.16";
    }
}
