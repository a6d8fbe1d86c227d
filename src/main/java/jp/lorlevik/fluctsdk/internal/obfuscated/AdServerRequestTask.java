/*
 * Runs one ad-server HTTP request on a background thread and reports the outcome to a
 * ResponseCallback on the main thread. doInBackground builds the final request from the base one
 * and adds a User-Agent header. When the ad id lookup succeeded and the Context is still
 * reachable, it also adds the ifa and lmt query parameters, then executes the request. Any
 * exception becomes an error Response instead of propagating. onPostExecute sends status 200 to
 * onSuccess and everything else to onError, and both paths carry advertising info derived from the
 * same adIdResult.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.logevent.LorlevikAsyncTask;

public class AdServerRequestTask extends LorlevikAsyncTask<Void, Void, AdServerRequestTask.Response> {

    private static final String TAG = "c";

    /**
     * Held weakly so a pending request does not keep an Activity alive; if the Context has been
     * collected by the time doInBackground runs, the request goes out without ifa and lmt.
     */
    private final WeakReference<Context> contextRef;

    private final AdIdClient.Result adIdResult;

    /**
     * Compared with JELLY_BEAN_MR1 to decide whether the platform default user agent is loaded
     * before reading it; the package-private constructor can inject any level.
     */
    private final int sdkApiLevel;

    /**
     * Indirection over DeviceInfo2's static user-agent cache so the package-private constructor
     * can substitute it.
     */
    interface UserAgentProvider {
        String getUserAgent();
        void initUserAgent();
    }
    private final UserAgentProvider userAgentProvider;

    /**
     * Base request; doInBackground passes it to HttpRequestBuilder and sends the built result, not
     * this object.
     */
    final HttpRequest2 request;

    /**
     * Production constructor: uses the device's real API level and a provider backed by
     * DeviceInfo2, whose initUserAgent fills the cache from WebSettings.
     */
    public AdServerRequestTask(Context context, HttpRequest2 request, AdIdClient.Result adIdResult) {
        this(context, request, adIdResult, Build.VERSION.SDK_INT, new UserAgentProvider() {
            @Override
            public String getUserAgent() {
                return DeviceInfo2.getUserAgent();
            }

            @Override
            public void initUserAgent() {
                DeviceInfo2.loadDefaultUserAgent(context);
            }
        });
    }

    AdServerRequestTask(Context context, HttpRequest2 request, AdIdClient.Result adIdResult, int sdkApiLevel, UserAgentProvider userAgentProvider) {
        super(LorlevikAsyncTask.Feature.AD_SERVER_REQUEST);
        this.contextRef = new WeakReference<>(context);
        this.request = request;
        this.adIdResult = adIdResult;
        this.sdkApiLevel = sdkApiLevel;
        this.userAgentProvider = userAgentProvider;
    }

    public interface ResponseCallback {

        void onSuccess(AdResponse response, AdvertisingInfoHolder adInfo);

        void onError(AdResponse response, Exception error, AdvertisingInfoHolder adInfo);
    }

    private ResponseCallback callback;

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // nop
    }

    @Override
    protected AdServerRequestTask.Response doInBackground(Void... voids) {
        HttpClient httpClient;
        HttpRequest2.HttpRequestBuilder requestBuilder;
        AdResponse response;
        try {
            Context context = contextRef.get();
            // Only on API 18 and above is the default user agent loaded here; on 17 and below
            // getUserAgent returns whatever DeviceInfo2 already cached, or its fixed SDK fallback
            // string.
            if (sdkApiLevel > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgentProvider.initUserAgent();
            }
            String ua = userAgentProvider.getUserAgent();

            requestBuilder = new HttpRequest2.HttpRequestBuilder(request);
            requestBuilder.addHeader("User-Agent", ua);

            // Both conditions are needed for ifa and lmt; a failed or non-Succeed lookup, or a
            // collected Context, sends the request without them.
            if (context != null) {
                if (adIdResult instanceof AdIdClient.Succeed) {
                    AdIdClient.Succeed succeed = (AdIdClient.Succeed) adIdResult;
                    // For example, Succeed with isLmt true adds ifa set to the ad id and lmt=1;
                    // isLmt false gives lmt=0.
                    requestBuilder
                            .addQueryParam("ifa", succeed.adId)
                            .addQueryParam("lmt", succeed.isLmt ? "1" : "0");
                }
            }

            httpClient = new HttpClient();
            final HttpRequest2 finalReq = requestBuilder.build();
            if (DeviceInfo2.isLoggingEnabled()) {
                LorlevikInternalLog.d(TAG, "curl -A '" + ua + "' '" + finalReq.getUrl() + "'");
            }

            response = httpClient.execute(finalReq);
            LorlevikInternalLog.dLarge(TAG, response.getBody());
        } catch (Exception e) {
            return new AdServerRequestTask.Response(null, e,
                    new AdServerRequestTask.AdvertisingInfoHolder(AdIdClient.Result.toAdvertisingInfo(adIdResult)));
        }
        return new AdServerRequestTask.Response(response, null,
                new AdServerRequestTask.AdvertisingInfoHolder(AdIdClient.Result.toAdvertisingInfo(adIdResult)));
    }

    @Override
    protected void onPostExecute(AdServerRequestTask.Response result) {
        // With no callback registered the result is dropped, so setCallback must be called before
        // the task finishes.
        if (callback == null) {
            return;
        }
        // A null response (execute threw) or any status other than exactly 200, such as 204 or
        // 500, goes to onError along with whatever response exists.
        if (result.response != null && result.response.getStatusCode() == 200) {
            callback.onSuccess(result.getResponse(), result.getAdInfo());
        } else {
            callback.onError(result.getResponse(), result.getError(), result.getAdInfo());
        }
    }

    @Override
    protected void onCancelled() {
        // nop
    }

    /**
     * Result passed from doInBackground to onPostExecute; error is set only when an exception was
     * caught, and then response is null.
     */
    static class Response {

        private final AdResponse response;
        private final Exception error;
        private final AdServerRequestTask.AdvertisingInfoHolder adInfo;

        Response(AdResponse response, Exception error, AdServerRequestTask.AdvertisingInfoHolder adInfo) {
            this.response = response;
            this.error = error;
            this.adInfo = adInfo;
        }

        AdServerRequestTask.AdvertisingInfoHolder getAdInfo() {
            return adInfo;
        }

        AdResponse getResponse() {
            return response;
        }

        Exception getError() {
            return error;
        }
    }

    /**
     * AdvertisingInfo を保持する public なクラス。
     */
    public static class AdvertisingInfoHolder {
        private final AdvertisingInfo advertisingInfo;

        AdvertisingInfoHolder(AdvertisingInfo advertisingInfo) {
            this.advertisingInfo = advertisingInfo;
        }

        public AdvertisingInfo getAdvertisingInfo() {
            return advertisingInfo;
        }
    }
}
