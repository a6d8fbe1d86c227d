/*
 * Sends a purchase receipt to the app's server and turns the reply into a BillingResult2, which
 * BillingManager.handleReceipt switches on. sendReceipt builds the JSON body, takes the base URL
 * from ServerConfig and posts with postRequest, then parseResponse maps the reply. Network
 * failures and unreadable replies come back as -1008, which handleReceipt offers to retry, while
 * server verdicts map to 102, 301 or other negative codes. The two URL helpers build error page
 * paths that depend on the market code.
 */
package app.billing;

import android.util.Log;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.iab.RalnevanBillingResult;
import com.ralnevan.android.iab.TraceLogStage;
import com.ralnevan.android.lang.SDKException;

import app.activity.SdkConfigHolder;

import app.dialog.ServerSettings;

import app.http.HttpRequestBuilder;
import app.http.HttpResponse;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import jp.obtarel.android.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BillingRepository {

    /**
     * Only an HTTP 200 with a body is parsed; anything else logs the status line and every header
     * as key:value and returns -1008. The JSON "status" field picks the result: 0 gives 102 and
     * 200 gives 301, both of which handleReceipt consumes, while 100, 103 and any other value
     * fail. A reply with no "status" defaults to 500 and ends in the default branch as -1013.
     */
    public static BillingResult2 parseResponse(HttpResponse response) {
        if (response.body != null && response.statusCode == 200) {
            JSONObject responseJson;
            try {
                responseJson = new JSONObject(response.body);
            } catch (JSONException e) {
                Log.e("RalnevanBillingRepository", "Http response is not right json:" + response.body);
                RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_6_SEND_RECEIPT_FAILED, response.body);
                return new BillingResult2(RalnevanBillingResult.Status.FAILED, -1008, "Response json error");
            }

            int status = responseJson.optInt("status", 500);

            switch (status) {
                case 0:
                    Log.i("RalnevanBillingRepository", "This purchase data was processed successfully.");
                    RemoteLogger.logStage(TraceLogStage.STAGE_5_7_SEND_RECEIPT_SUCCEED);
                    return new BillingResult2(RalnevanBillingResult.Status.UNDETERMINED, 102);
                case 100:
                    RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_9_SEND_RECEIPT_FAILED, String.valueOf(status));
                    return new BillingResult2(RalnevanBillingResult.Status.FAILED, -1009, "server error: ralnevan server response statuscode 100");
                case 103:
                    RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_10_SEND_RECEIPT_FAILED, String.valueOf(status));
                    return new BillingResult2(RalnevanBillingResult.Status.FAILED, -1010, "Signature error");
                case 200:
                    Log.i("RalnevanBillingRepository", "This purchase data was already processed.");
                    RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_8_SEND_RECEIPT_ALREADY_PROCESSED, String.valueOf(status));
                    return new BillingResult2(RalnevanBillingResult.Status.UNDETERMINED, 301);
                default:
                    Log.e("RalnevanBillingRepository", "Unknown purchase api response(" + status + "):" + responseJson);
                    RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_11_SEND_RECEIPT_FAILED, String.valueOf(status));
                    return new BillingResult2(RalnevanBillingResult.Status.FAILED, -1013, "Signature error");
            }
        }

        StringBuilder builder = new StringBuilder();
        Map headers = response.headers;
        if (headers != null) {
            Set<String> headerKeys = (Set<String>) headers.keySet();
            for (String key : headerKeys) {
                builder.append(key).append(":").append(headers.get(key)).append("\n");
            }
        }

        Log.e("RalnevanBillingRepository", "sendPurchaseRequest network error:\n" + response.statusLine + "\n" + builder);
        RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_5_SEND_RECEIPT_FAILED, response.statusLine);
        return new BillingResult2(RalnevanBillingResult.Status.FAILED, -1008, "Bad response on sendPurchaseRequest()");
    }

    /**
     * Error page path with the ErrProcessedCoin flag and the app id; the Google market gets the
     * _vc_iab_err path and every other market the _coin_iab_err path.
     */
    public static String getOrphanErrorUrl() {
        Platform platform = Platform.getInstance();
        if (platform == null) {
            platform = Platform.getInstance();
            return "/_coin_iab_err?Err=1&ErrProcessedCoin=1&app_id=" + platform.appId;
        }

        Ralnevan.MarketCode marketCode = platform.marketCode;
        Ralnevan.MarketCode googleCode = Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET;
        if (marketCode == googleCode) {
            platform = Platform.getInstance();
            return "/_vc_iab_err?Err=1&ErrProcessedCoin=1&app_id=" + platform.appId;
        }

        platform = Platform.getInstance();
        return "/_coin_iab_err?Err=1&ErrProcessedCoin=1&app_id=" + platform.appId;
    }

    /**
     * Like getOrphanErrorUrl but with the ErrFailedCoin flag. Only the Google market path also
     * carries the code, so -1008 appends "&iab_error_code=-1008".
     */
    public static String getFailedErrorUrl(int responseCode) {
        Platform platform = Platform.getInstance();
        if (platform == null) {
            platform = Platform.getInstance();
            return "/_coin_iab_err?Err=1&ErrFailedCoin=1&app_id=" + platform.appId;
        }

        Ralnevan.MarketCode marketCode = platform.marketCode;
        Ralnevan.MarketCode googleCode = Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET;
        if (marketCode == googleCode) {
            Platform p2 = Platform.getInstance();
            return "/_vc_iab_err?Err=1&ErrFailedCoin=1&app_id=" + p2.appId + "&iab_error_code=" + responseCode;
        }

        Platform p3 = Platform.getInstance();
        return "/_coin_iab_err?Err=1&ErrFailedCoin=1&app_id=" + p3.appId;
    }

    /**
     * Builds the POST body from app id, user id, signed purchase JSON and signature, and adds type
     * "4" only for the Google market. A serialization error returns -10061 without sending, a
     * ServerConfig lookup failure returns -1030, and an IOException during the post returns -1008
     * so the caller can offer a retry.
     */
    public static BillingResult2 sendReceipt(PurchaseData data) {
        String appId = Platform.getInstance().appId;
        String userId = SdkConfigHolder.instance.userId;
        String jsonStr = null;

        JSONObject json = new JSONObject();
        try {
            json.put("method", "google_play_billing_library");
            json.put("app_id", appId);
            json.put("user_id", userId);
            json.put("signed_data", data.originalJson);
            json.put("signature", data.signature);
            Platform p = Platform.getInstance();
            Ralnevan.MarketCode marketCode = p.marketCode;
            if (marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
                json.put("type", "4");
            }
            jsonStr = json.toString();
        } catch (JSONException e) {
            Log.e("RalnevanBillingRepository", "json serialize error:", e);
        }

        if (jsonStr == null) {
            RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_2_SEND_RECEIPT_FAILED, "failed to generate http request post body" + data);
            return new BillingResult2(RalnevanBillingResult.Status.FAILED, -10061);
        }

        String apiUrl;
        try {
            ServerSettings settings = (ServerSettings) ServerConfig.getInstance();
            apiUrl = settings.clientKey;
        } catch (SDKException e) {
            Log.e("RalnevanBillingRepository", "SDK is not initialize yet", e);
            RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_3_SEND_RECEIPT_FAILED, "Failed to get the currency purchase API");
            return new BillingResult2(RalnevanBillingResult.Status.FAILED, -1030, "Failed to get the Iab API URL.");
        }

        try {
            HttpResponse response = postRequest(apiUrl, jsonStr);
            return parseResponse(response);
        } catch (IOException e2) {
            Log.e("RalnevanBillingRepository", "doSendRequest error", e2);
            RemoteLogger.logStageWithData(TraceLogStage.STAGE_5_12_SEND_RECEIPT_FAILED, "Network error on HttpClient.sendRequest");
            return new BillingResult2(RalnevanBillingResult.Status.FAILED, -1008, "Network error on HttpClient.sendRequest");
        }
    }

    /**
     * Blocks until the reply arrives, with 10-second connect and read timeouts, posting UTF-8 JSON
     * to the fixed purchase path on the given base URL; an IOException reaches the caller.
     */
    public static HttpResponse postRequest(String url, String body) throws IOException {
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setBaseUrl(url);
        builder.connectTimeout = 10000;
        builder.readTimeout = 10000;

        HttpRequest request = new HttpRequest();
        request.setPath("/_api_currency_purchase");
        request.setMethod("POST"); 
        request.setHeader("Content-Type", "application/json; charset=utf-8");
        request.setBody(body);

        return builder.executeSync(request);
    }
}
