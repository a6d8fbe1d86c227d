/*
 * Builds ad server requests. buildRequest copies a given HttpRequest2 into a builder and adds the
 * media's group and unit IDs, the supported MIME list, and device, app and network details from
 * the DeviceInfoProvider as query parameters. It then appends any targeting and wraps the built
 * request, with the context and ad ID, in an AdServerRequestTask. The class is abstract and
 * buildRequest is protected, so it serves as a base for subclasses.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.SupportedMime;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.targeting.CustomKvStringifier;

public abstract class BaseRequestBuilder {

    protected final DeviceInfoProvider deviceInfo;

    public BaseRequestBuilder(DeviceInfoProvider deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Parameters are added in a fixed order, each value taken straight from the device info
     * provider; a null targeting skips every targeting parameter.
     */
    protected AdServerRequestTask buildRequest(Context context, HttpRequest2 httpRequest, MediaId mediaId, LorlevikAdRequestTargeting targeting, final AdIdClient.Result adId) {
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder(httpRequest)
                .addQueryParam("G", mediaId.getGroupId())
                .addQueryParam("u", mediaId.getUnitId())
                .addQueryParam("os", deviceInfo.getOsName())
                .addQueryParam("sv", deviceInfo.getSdkVersionName())
                .addQueryParam("osv", deviceInfo.getOsVersion())
                .addQueryParam("dm", deviceInfo.getModel())
                .addQueryParam("bundle", deviceInfo.getPackageName(context))
                .addQueryParam("ns", deviceInfo.getNetworkType(context))
                .addQueryParam("loc", deviceInfo.getLocale())
                .addQueryParam("make", deviceInfo.getManufacturer())
                .addQueryParam("hwv", deviceInfo.getProduct())
                .addQueryParam("apv", deviceInfo.getAppVersion(context))
                .addQueryParam("mcc", deviceInfo.getMobileCountryCode(context))
                .addQueryParam("mnc", deviceInfo.getMobileNetworkCode(context))
                .addQueryParam("lorlevik_uid", deviceInfo.getLorlevikUid(context))
                .addQueryParam("mimes", SupportedMime.getDlvParam());
        if (targeting != null) {
            addTargeting(builder, targeting);
        }
        return new AdServerRequestTask(context, builder.build(), adId);
    }

    /**
     * Each value is added only when present: yob and ppid when non-null, gender only for MALE or
     * FEMALE, and kv only when the stringifier returns non-null.
     */
    void addTargeting(HttpRequest2.HttpRequestBuilder builder, final LorlevikAdRequestTargeting targeting) {
        if (targeting.getYOB() != null) {
            builder.addQueryParam("yob", targeting.getYOB());
        }
        if (isGenderSpecified(targeting.getGender())) {
            builder.addQueryParam("gender", targeting.getGender().getVal());
        }
        if (targeting.getPublisherProvidedId() != null) {
            builder.addQueryParam("ppid", targeting.getPublisherProvidedId());
        }
        String kv = new CustomKvStringifier(targeting)
                .stringify();
        if (kv != null) {
            builder.addQueryParam("kv", kv);
        }
    }

    /**
     * Null, and any value other than MALE or FEMALE, give false, so no gender parameter is sent
     * for them.
     */
    public static boolean isGenderSpecified(LorlevikAdRequestTargeting.LorlevikGender gender) {
        return gender == LorlevikAdRequestTargeting.LorlevikGender.MALE || gender == LorlevikAdRequestTargeting.LorlevikGender.FEMALE;
    }
}
