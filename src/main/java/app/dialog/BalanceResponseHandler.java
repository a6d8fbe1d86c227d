/*
 * Turns the three outcomes of the balance call into calls on the caller's OnGetBalanceComplete. A
 * transport failure becomes NETWORK_UNAVAILABLE, a server error is passed on unchanged, and a
 * result is parsed into a Balance. Both error paths log before they notify.
 */
package app.dialog;

import android.util.Log;

import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.CallbackResponseHandler;


import org.json.JSONObject;

public final class BalanceResponseHandler extends CallbackResponseHandler {

    /**
     * The callback is also passed to super, and the overrides here use this typed copy.
     */
    public final BalanceFactory.OnGetBalanceComplete callback;

    public BalanceResponseHandler(BalanceFactory.OnGetBalanceComplete callback) {
        super(callback);
        this.callback = callback;
    }

    /**
     * @see app.rpc.CallbackResponseHandler#onError(java.lang.Throwable,
     * java.lang.String)
     */
    @Override
    public final void onError(Throwable throwable, String responseBody) {
        // The response body is ignored, and any throwable maps to the same network error.
        Log.e("BalanceFactory", "getBalance - request failure due to not connecting to the server: " + throwable.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    /**
     * @see app.rpc.CallbackResponseHandler#onResult(org.json.JSONObject)
     */
    @Override
    public final void onResult(JSONObject data) {
        callback.onSuccess(BalanceFactory.Balance.createFromJson(data));
    }

    /**
     * @see app.rpc.CallbackResponseHandler#onError(com.ralnevan.android.Error,
     * org.json.JSONObject)
     */
    @Override
    public final void onError(com.ralnevan.android.Error error, JSONObject data) {
        Log.e("BalanceFactory", "getBalance - request failure" + error.getCode() + error.getDescription());
        callback.onError(error);
    }
}
