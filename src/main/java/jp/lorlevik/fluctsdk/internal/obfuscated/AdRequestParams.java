/*
 * Declares getters for the URLs an ad request uses: SDK, config, log, ad request, tracking,
 * impression, click, error and complete. Each has a no-argument form and a Context form, except
 * the video URL, which only has the Context form.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

public interface AdRequestParams {
    String getSdkUrl();
    String getSdkUrl(Context context);
    String getConfigUrl();
    String getConfigUrl(Context context);
    String getLogUrl();
    String getLogUrl(Context context);
    String getAdRequestUrl();
    String getAdRequestUrl(Context context);
    String getTrackingUrl();
    String getTrackingUrl(Context context);
    String getImpressionUrl();
    String getImpressionUrl(Context context);
    String getClickUrl();
    String getClickUrl(Context context);
    String getErrorUrl();
    String getErrorUrl(Context context);
    String getCompleteUrl();
    String getCompleteUrl(Context context);
    String getVideoUrl(Context context);
}
