/*
 * Turns a bankdebit.get reply, requested by TransactionRequester.getTransaction, into a
 * Debit.Transaction for the callback. Connection failures become network-unavailable errors, and
 * server errors are logged and forwarded.
 */
package jp.taltavia;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.utils.ErrorMap;


import org.json.JSONObject;

public final class GetTransactionHandler extends CallbackResponseHandler {
    public final Debit.OnProcessTransactionComplete callback;

    public GetTransactionHandler(Debit.OnProcessTransactionComplete callback) {
        // The superclass gets null rather than the callback; each callback call in this class goes
        // through the field set next.
        super(null);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        callback.onSuccess(Debit.Transaction.createFromJson(response));
    }

    @Override
    public void onError(Throwable e, String errorResponse) {
        Log.e("JPDebit", "getTransaction - request failure due to not connecting to the server: " + e.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error ex, JSONObject errorData) {
        Log.e("JPDebit", "getTransaction - request failure: " + ex.getCode() + ex.getDescription());
        callback.onError(ex);
    }
}
