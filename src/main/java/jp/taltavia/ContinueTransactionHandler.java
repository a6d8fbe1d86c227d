/*
 * Receives the response to the bankdebit.update request that authorizes an existing transaction,
 * and ends that flow. A result is parsed into a Debit.Transaction and passed to onSuccess. A
 * connection failure becomes NETWORK_UNAVAILABLE, and a server error is forwarded as is.
 */
package jp.taltavia;

import android.util.Log;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.CallbackResponseHandler;

import org.json.JSONObject;

public final class ContinueTransactionHandler extends CallbackResponseHandler {

    public final FlowState context;

    public ContinueTransactionHandler(FlowState context) {
        // Passes null to the base constructor; results are delivered only through the overrides
        // below and the FlowState's callback.
        super(null);
        this.context = context;
    }

    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(java.lang.Throwable, java.lang.String)
     */
    @Override
    public void onError(final Throwable error, String content) {
        Log.e("JPDebit", "executeContinueTransaction - request failure due to not connecting to the server: " + error.getMessage());
        this.context.callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onResult(org.json.JSONObject)
     */
    @Override
    public void onResult(final JSONObject response) {
        // The whole response object is handed to createFromJson, so it must be the transaction
        // JSON itself.
        this.context.callback.onSuccess(Debit.Transaction.createFromJson(response));
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(com.ralnevan.android.Error, org.json.JSONObject)
     */
    @Override
    public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
        Log.e("JPDebit", "executeContinueTransaction - request failure: " + error.getCode() + error.getDescription());
        this.context.callback.onError(error);
    }
}
