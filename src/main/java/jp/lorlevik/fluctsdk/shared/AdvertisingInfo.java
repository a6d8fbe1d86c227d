package jp.lorlevik.fluctsdk.shared;

/**
 * The advertising id used for a request and whether the user limits ad tracking.
 */
public class AdvertisingInfo {
    public final String adId;
    public final boolean isLmt;

    public AdvertisingInfo(String adId, boolean isLmt) {
        this.adId = adId;
        this.isLmt = isLmt;
    }
}
