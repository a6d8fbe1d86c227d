/*
 * Collects the delivery parameters into a JSON object at construction and gives its text through
 * toString; the MRAID feature flags are public fields outside the JSON.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delivery parameters of a banner request, given to the tag script as JSON (setConfig).
 */
public class DlvParams {
    private final JSONObject json = new JSONObject();

    /** MRAID features of the device (sms:, tel:, calendar, storing pictures); none is offered. */
    public final boolean supportsSms = false;
    public final boolean supportsTel = false;
    public final boolean supportsCalendar = false;
    public final boolean supportsStorePicture = false;

    public DlvParams(String type, String media, boolean testMode, String bundle, String sdkVersion, String osVersion,
                     String appVersion, String model, String network, String mimes, String apiFrameworks, String uid,
                     String width, String height, String mnc, String mcc, String ppid, String yob, String gender,
                     String omidPartnerName, String omidPartnerVersion) {
        // The constructor is the only writer of the JSON, so its content does not change after
        // construction.
        put("type", type);
        put("media", media);
        // The flag is sent as the string "1" or "0", not as a JSON boolean.
        put("test", testMode ? "1" : "0");
        put("bundle", bundle);
        put("sv", sdkVersion);
        put("osv", osVersion);
        put("apv", appVersion);
        put("dm", model);
        put("ns", network);
        put("mimes", mimes);
        put("api", apiFrameworks);
        put("lorlevik_uid", uid);
        put("devicew", width);
        put("deviceh", height);
        put("mnc", mnc);
        put("mcc", mcc);
        put("ppid", ppid);
        put("yob", yob);
        put("gender", gender);
        put("omidpn", omidPartnerName);
        put("omidpv", omidPartnerVersion);
    }

    /** Values that are null are left out. */
    private void put(String key, String value) {
        // putOpt declares a checked JSONException; it is rethrown unchecked so the constructor
        // needs no throws clause.
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        // Serialises the stored JSON afresh on each call.
        return json.toString();
    }
}
