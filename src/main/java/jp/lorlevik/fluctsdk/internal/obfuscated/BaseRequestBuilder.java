package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.SupportedMime;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.targeting.CustomKvStringifier;

public abstract class BaseRequestBuilder {

    protected final AdRequestParams deviceInfo;

    public BaseRequestBuilder(AdRequestParams deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Builds the ad request with media ids and device, app and network details as query
     * parameters, and adds targeting only when it is non-null.
     */
    protected AdServerRequestTask buildRequest(Context context, HttpRequest httpRequest, MediaId mediaId, LorlevikAdRequestTargeting targeting, final AdIdClient.Result adId) {
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(httpRequest)
                .param("G", mediaId.getGroupId())
                .param("u", mediaId.getUnitId())
                .param("os", deviceInfo.getOsName())
                .param("sv", deviceInfo.getSdkVersionName())
                .param("osv", deviceInfo.getOsVersion())
                .param("dm", deviceInfo.getModel())
                .param("bundle", deviceInfo.getPackageName(context))
                .param("ns", deviceInfo.getNetworkType(context))
                .param("loc", deviceInfo.getLocale())
                .param("make", deviceInfo.getManufacturer())
                .param("hwv", deviceInfo.getProduct())
                .param("apv", deviceInfo.getAppVersion(context))
                .param("mcc", deviceInfo.getMobileCountryCode(context))
                .param("mnc", deviceInfo.getMobileNetworkCode(context))
                .param("lorlevik_uid", deviceInfo.getLorlevikUid(context))
                .param("mimes", SupportedMime.getDlvParam());
        if (targeting != null) {
            addTargeting(builder, targeting);
        }
        return new AdServerRequestTask(context, builder.build(), adId);
    }

    /**
     * Each targeting field is added only when set. Gender is sent only for MALE or FEMALE, and kv
     * only when the stringifier gives non-null.
     */
    void addTargeting(HttpRequest.HttpRequestBuilder builder, final LorlevikAdRequestTargeting targeting) {
        if (targeting.getYOB() != null) {
            builder.param("yob", targeting.getYOB());
        }
        if (isGenderSpecified(targeting.getGender())) {
            builder.param("gender", targeting.getGender().getVal());
        }
        if (targeting.getPublisherProvidedId() != null) {
            builder.param("ppid", targeting.getPublisherProvidedId());
        }
        String kv = new CustomKvStringifier(targeting)
                .stringify();
        if (kv != null) {
            builder.param("kv", kv);
        }
    }

    public static boolean isGenderSpecified(LorlevikAdRequestTargeting.LorlevikGender gender) {
        return gender == LorlevikAdRequestTargeting.LorlevikGender.MALE || gender == LorlevikAdRequestTargeting.LorlevikGender.FEMALE;
    }
}
