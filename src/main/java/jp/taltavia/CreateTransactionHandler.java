/*
 * Handles the bankdebit.create response in the item-lookup flow. The new transaction's id is read
 * from the result field and used to fetch the full transaction, which TransactionForwardHandler
 * hands to the caller. A missing result field fails with SERVER_UNEXPECTED_RESPONSE, a connection
 * failure with NETWORK_UNAVAILABLE, and a server error is forwarded unchanged.
 */
package jp.taltavia;

import android.util.Log;

import com.ralnevan.android.utils.ErrorMap;

import app.rpc.CallbackResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateTransactionHandler extends CallbackResponseHandler {


    public final PurchaseFlow flow;


    public CreateTransactionHandler(PurchaseFlow flow) {
        super(null);
        this.flow = flow;
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(java.lang.Throwable, java.lang.String)
     */
    @Override
    public void onError(final Throwable error, String content) {
        Log.e("JPDebit", "executeCreateTransaction - request failure due to not connecting to the server: " + error.getMessage());
        this.flow.callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onResult(org.json.JSONObject)
     */
    @Override
    public void onResult(final JSONObject response) {
        String transactionId;
        try {
            // getString throws when result is absent, which is the case caught here.
            transactionId = response.getString("result");
        } catch (JSONException e) {
            Log.e("JPDebit", "executeCreateTransaction - request failure due to not connecting to the server: " + e.getMessage());
            this.flow.callback.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
            // Returning here keeps a failed parse from also starting the transaction fetch.
            return;
        }
        // The fetched transaction is not inspected here; TransactionForwardHandler reports it to
        // the caller as it comes.
        TransactionRequester.getTransaction(transactionId, this.flow.transactionForwarder);
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(com.ralnevan.android.Error, org.json.JSONObject)
     */
    @Override
    public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
        Log.e("JPDebit", "executeCreateTransaction - request failure: " + error.getCode() + error.getDescription());
        this.flow.callback.onError(error);
    }
}
