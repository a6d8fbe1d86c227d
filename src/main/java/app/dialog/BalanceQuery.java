/*
 * Sends a bankbalance.get call through a RequestClient from ApiProvider, and a
 * BalanceResponseHandler passes the reply on to the caller's callback. If building the request
 * fails, the same callback is told at once: a JSONException becomes BAD_REQUEST and an
 * SDKException becomes RALNEVAN_NOT_INITIALIZED.
 */
package app.dialog;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.RequestClient;
import app.support.ApiProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class BalanceQuery {
    public static void requestBalance(BalanceFactory.OnGetBalanceComplete outerCallback) {
        try {
            // acquire an instance of the RequestClient
            RequestClient requestClient = ApiProvider.createClient();
            // make the call
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("appId", "@app");
            // The currency id depends on the platform's market code: virtual_currency for the
            // Google market and coin for any other.
            if (com.ralnevan.android.Platform.getInstance().marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
                jsonRequest.put("currencyId", "virtual_currency");
            } else {
                jsonRequest.put("currencyId", "coin");
            }
            requestClient.callMethod("bankbalance.get", jsonRequest, new BalanceResponseHandler(outerCallback));
        } catch (final JSONException e) {
            //
            // For handling all JSON exceptions
            //
            outerCallback.onError(
                    new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            //
            // Ralnevan has not been initialized
            //
            outerCallback.onError(
                    new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }
}
