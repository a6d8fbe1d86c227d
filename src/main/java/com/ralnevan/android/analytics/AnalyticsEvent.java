/*
 * Captures device, app and user fields when an event is built, and serializes them into the flat
 * JSON object that the analytics pipeline sends. The constructor reads the platform, SDK config
 * and AnalyticsDeviceInfo once. toJsonObject adds per-call fields such as the version code and a
 * millisecond timestamp, then copies each non-empty field under its short wire key. Subclasses
 * such as GameEvent call it and then overwrite the class, source-type and id keys.
 */
package com.ralnevan.android.analytics;

import android.os.Build;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;

import app.activity.SdkConfigHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {
    /**
     * EventIdSanitizer and EventValueNormalizer clean the values stored under these wire keys
     * before an event is buffered.
     */
    static final protected String KEY_EVENT_ID = "evid";

    protected static final String KEY_EVENT_CLASS = "evcl";

    protected static final String KEY_SOURCE_TYPE = "srcty";

    public final String service;
    public final String androidId;
    public final String deviceId;
    public final String bundleIdentifier;
    public final String sdkType;
    public final String sdkVersion;
    public final String sku;
    public final String hardwareRevision;
    public final String hardwareType;
    public final String userId;
    public final String market;


    /**
     * <p>Constructor for the AnalyticsEvent class. Instantiates Event.</p>
     */
    public AnalyticsEvent() {
        // The service code and the a_id value are constants. The other fields are read from the
        // platform at construction, so an event reflects the moment it was created, not the moment
        // it is sent.
        this.service = "JP";
        this.androidId = "android_id";
        this.deviceId = AnalyticsDeviceInfo.getDeviceId();
        // This is null when no activity is current; bundle_identifier is then left out of the
        // JSON.
        this.bundleIdentifier = AnalyticsDeviceInfo.getBundleIdentifier();
        this.sdkType = AnalyticsDeviceInfo.getTarget();
        this.sdkVersion = Ralnevan.getSdkVersion();
        this.sku = Platform.getInstance().getAppId();
        this.hardwareRevision = Platform.getPrimaryAbi();
        this.hardwareType = Build.MODEL;
        this.userId = SdkConfigHolder.getInstance().getUserId();
        this.market = Platform.getInstance().getMarketCode().toShortString();
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // The version code and timestamp are written as strings; for example, versionCode 42
            // gives "42". evts is read at serialization time, not at construction.
            obj.put("arel", Integer.toString(Platform.getInstance().versionCode));
            obj.put("evts", Long.toString(System.currentTimeMillis()));
            // These defaults describe a plain AnalyticsEvent, such as the heartbeat's; GameEvent
            // overwrites evcl, evid and srcty.
            obj.put(KEY_EVENT_CLASS, "PLUS");
            obj.put(KEY_EVENT_ID, "SHB");
            obj.put("osrev", "Android " + Build.VERSION.RELEASE);
            obj.put(KEY_SOURCE_TYPE, "PC");
            obj.put("pltfmsku", "ANDROID");
            // Each optional field is written only when it is non-null and non-empty, so a missing
            // value leaves the key out instead of sending "".
            if (this.deviceId != null && this.deviceId.length() != 0) {
                obj.put("device_id", this.deviceId);
            }
            if (this.androidId != null && this.androidId.length() != 0) {
                obj.put("a_id", this.androidId);
            }
            if (this.bundleIdentifier != null && this.bundleIdentifier.length() != 0) {
                obj.put("bundle_identifier", this.bundleIdentifier);
            }
            if (this.sdkType != null && this.sdkType.length() != 0) {
                obj.put("sdk_type", this.sdkType);
            }
            if (this.sdkVersion != null && this.sdkVersion.length() != 0) {
                obj.put("sdk_version", this.sdkVersion);
            }
            if (this.sku != null && this.sku.length() != 0) {
                obj.put("asku", this.sku);
            }
            if (this.hardwareRevision != null && this.hardwareRevision.length() != 0) {
                obj.put("hwrev", this.hardwareRevision);
            }
            if (this.hardwareType != null && this.hardwareType.length() != 0) {
                obj.put("hwty", this.hardwareType);
            }
            if (this.service != null && this.service.length() != 0) {
                obj.put("srvc", this.service);
            }
            if (this.userId != null && this.userId.length() != 0) {
                obj.put("uid", this.userId);
            }
            if (this.market != null && this.market.length() != 0) {
                obj.put("market", this.market);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged; the object is returned with the keys added before the
            // failure.
            e.printStackTrace();
        }
        return obj;
    }
}
