/*
 * Builds ad-server request tasks whose URL carries device and view size parameters, with
 * subclasses supplying only the base URL through getBaseUrl. createRequest first builds the URL
 * with buildRequestUrl. It then hands that URL, together with the media id, targeting and
 * advertising-id result, to the inherited buildRequest and returns its task.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;

public abstract class AbstractAdRequestFactory extends BaseRequestBuilder {
    public AbstractAdRequestFactory(DeviceInfoProvider requestParams) {
        super(requestParams);
    }

    public AdServerRequestTask createRequest(Context context, MediaId mid, LorlevikAdRequestTargeting targeting, AdIdClient.Result idResult) {
        return super.buildRequest(context, buildRequestUrl(context), mid, targeting, idResult);
    }

    /**
     * リクエストURLを構成します。
     *
     * @param context Context オブジェクト
     * @return 稼働環境によるクエリが付加されたリクエストURL
     */
    HttpRequest2 buildRequestUrl(Context context) {
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder(getBaseUrl())
                .addQueryParam("protocols", "3,6")
                .addQueryParam("devicew", Info.resolveAbsoluteWidth(context))
                .addQueryParam("deviceh", Info.resolveAbsoluteHeight(context))
                .addQueryParam("w", Info.getApparentWidth(context))
                .addQueryParam("h", Info.getApparentHeight(context));

        // The measurement parameters api, omidpn and omidpv are added only while
        // useFullscreenAdsOmsdk returns true; otherwise the query holds just protocols and the
        // four size values.
        if (Lorlevik.useFullscreenAdsOmsdk()) {
            builder.addQueryParam("api", ApiFramework.join(ApiFramework.OMID1));
            builder.addQueryParam("omidpn", Info.omidPartnerName());
            builder.addQueryParam("omidpv", Info.omidPartnerVersion());
        }

        return builder.build();
    }

    protected abstract String getBaseUrl();
}
