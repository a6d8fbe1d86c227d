/*
 * Maps a transaction-processing reply to a Debit.Transaction for the callback, a connection
 * failure to a network-unavailable error, and a server error to a logged, unchanged forward.
 */
package jp.taltavia;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.utils.ErrorMap;


import org.json.JSONObject;

public final class ProcessTransactionHandler extends CallbackResponseHandler {
    public final Debit.OnProcessTransactionComplete callback;

    public ProcessTransactionHandler(Debit.OnProcessTransactionComplete callback) {
        // The superclass gets null here as well, so each success and error reaches the callback
        // through this class's own field.
        super(null);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        callback.onSuccess(Debit.Transaction.createFromJson(response));
    }

    @Override
    public void onError(Throwable e, String errorResponse) {
        Log.e("JPDebit", "processTransaction - request failure due to not connecting to the server: " + e.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error ex, JSONObject errorData) {
        Log.e("JPDebit", "processTransaction - request failure: " + ex.getCode() + ex.getDescription());
        callback.onError(ex);
    }
}
