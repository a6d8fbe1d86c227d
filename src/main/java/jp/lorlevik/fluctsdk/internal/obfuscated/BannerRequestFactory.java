/*
 * Builds the banner ad server request: a URL with width and height query parameters, handed to the
 * base class's buildRequest with the media id and the advertising id result.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;

/**
 * The bid-lift banner request: the slot's line items with their prices, for a banner size.
 */
public class BannerRequestFactory extends BaseRequestBuilder {
    public BannerRequestFactory(DeviceInfoProvider deviceInfo) {
        super(deviceInfo);
    }

    /**
     * Takes height before width but sends width as w and height as h, so callers must keep the
     * argument order straight.
     */
    public AdServerRequestTask loadBanner(Context context, MediaId mediaId, String height, String width, AdIdClient.Result idResult) {
        HttpRequest2 request = new HttpRequest2.HttpRequestBuilder("https://sh.adserver.example/sdk/a/b/")
                .addQueryParam("w", width)
                .addQueryParam("h", height)
                .build();
        return buildRequest(context, request, mediaId, null, idResult);
    }
}
