/*
 * Requests a banner ad for one group and unit, parses the JSON reply and reports the outcome to a
 * ResponseListener. requestAd builds a task through the banner factory, attaches a callback and
 * executes it. A successful reply goes through handleResponse, which checks adStatus and parses a
 * Creative. Transport errors, malformed JSON and unexpected statuses all end in listener.onFailed
 * with an error code, and only a parsed creative reaches onSucceeded.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告リクエスト処理を担うクラス
 */
public class AdRequestHandler {
    /**
     * Tag passed to every LorlevikInternalLog.d call in this class.
     */
    private static final String TAG = "h";

    /**
     * groupId and unitId together form the MediaId for the request and appear in the log lines;
     * unitId is also handed to Creative.parseCreative.
     */
    private final String groupId;
    private final String unitId;
    private final int width;
    private final int height;
    private final BannerRequestFactory requestFactory;
    private final ResponseListener listener;

    public AdRequestHandler(String groupId,
                            String unitId,
                            int width,
                            int height,
                            BannerRequestFactory requestFactory,
                            ResponseListener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.width = width;
        this.height = height;
        this.requestFactory = requestFactory;
        this.listener = listener;
    }

    /**
     * 広告リクエストを実行します。
     *
     * @param context Context オブジェクト
     */
    public void requestAd(Context context, AdIdClient.Result idResult) {
        // Height is passed before width, each as a decimal string, so a 320 by 50 unit sends "50"
        // and then "320".
        AdServerRequestTask requestTask = requestFactory.loadBanner(context, new MediaId(groupId, unitId),
                String.valueOf(height), String.valueOf(width), idResult);
        requestTask.setCallback(new AdServerRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(AdResponse response, AdServerRequestTask.AdvertisingInfoHolder advertisingInfoHolder) {
                // A JSONException thrown while handling the body is reported as SERVER_ERROR, the
                // same code used for a failed request.
                try {
                    LorlevikInternalLog.d(TAG, "success request g: %s, u: %s", groupId, unitId);
                    handleResponse(response);
                } catch (JSONException e) {
                    LorlevikInternalLog.d(TAG, "invalid json, error: %s", e.toString());
                    listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
                }
            }

            @Override
            public void onError(AdResponse response, Exception e, AdServerRequestTask.AdvertisingInfoHolder advertisingInfoHolder) {
                LorlevikInternalLog.d(TAG, "failed request g: %s, u: %s", groupId, unitId);
                listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
            }
        });
        requestTask.execute();
    }

    /**
     * サーバーから取得したレスポンスから広告データを作成し listener に送信します。
     *
     * @param response レスポンス
     */
    void handleResponse(AdResponse response) throws JSONException {
        JSONObject json = new JSONObject(response.getBody());

        // getInt throws when adStatus is missing or not a number, and the callback turns that into
        // SERVER_ERROR. A value of 204 gives NO_ADS, any other value but 200, such as 500, gives
        // SERVER_ERROR, and only 200 goes on to parsing.
        int status = json.getInt("adStatus");
        if (status == 204) {
            LorlevikInternalLog.d(TAG, "no ad");
            listener.onFailed(LorlevikErrorCode.NO_ADS);
            return;
        } else if (status != 200) {
            LorlevikInternalLog.d(TAG, "invalid ad status, ad status: %s", status);
            listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
            return;
        }

        Creative creative = Creative.parseCreative(json, unitId);
        // A null creative is reported as NO_ADS rather than as a server error.
        if (creative == null) {
            listener.onFailed(LorlevikErrorCode.NO_ADS);
            return;
        }

        listener.onSucceeded(creative);
    }

    public interface ResponseListener {
        /**
         * 広告を取得出来なかった事を表します。
         * @param code エラーコード
         */
        void onFailed(LorlevikErrorCode code);

        /**
         * 広告レスポンスを取得できた事を表します。
         */
        void onSucceeded(Creative creative);
    }
}
