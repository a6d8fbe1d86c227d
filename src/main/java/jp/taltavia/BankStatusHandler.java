/*
 * Handles the bank status response that opens the existing-transaction flow. When the service is
 * enabled, it fetches the transaction named by the FlowState and passes it to
 * TransactionLookupHandler. Otherwise it shows a sales-stopped alert and fails with 503. Transport
 * failures become NETWORK_UNAVAILABLE, and server errors are forwarded unchanged to the flow's
 * callback.
 */
package jp.taltavia;

import android.util.Log;

import app.dialog.ConfirmDialogController;
import app.dialog.TextRegistry;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class BankStatusHandler extends StatusResponseHandler {

    public final FlowState context;

    public BankStatusHandler(FlowState context) {
        this.context = context;
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(java.lang.Throwable, java.lang.String)
     */
    @Override
    public void onError(final Throwable error, String content) {
        Log.e("JPDebit", "getBankStatus - request failure due to not connecting to the server: " + error.getMessage());
        // The throwable's detail goes only to the log; the caller sees a generic network error.
        this.context.callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onResult(org.json.JSONObject)
     */
    @Override
    public void onResult(final JSONObject response) {
        //proceed unless response.enabled is false
        if (StatusResponseHandler.isEnabled(response)) {
            // transactionId must already be set on the FlowState, because nothing in this handler
            // assigns it.
            TransactionRequester.getTransaction(this.context.transactionId, this.context.transactionHandler);
        } else {
            //alert and report the service as unavailable
            String title = TextRegistry.getText("販売停止");
            String message = TextRegistry.getText("現在このゲームではアイテム販売を停止しております");
            String closeButtonText = TextRegistry.getText("閉じる");
            try {
                ConfirmDialogController.getInstance().show(title, message, closeButtonText, null);
            } catch (SDKException e1) {
                // A failed alert is only logged; the 503 below is still reported, so this branch
                // always yields an outcome.
                Log.e("JPDebit", "Ralnevan is not initialized.", e1);
            }
            this.context.callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
        }
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(com.ralnevan.android.Error, org.json.JSONObject)
     */
    @Override
    public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
        Log.e("JPDebit", "getBankStatus - request failure: " + error.getCode() + error.getDescription());
        this.context.callback.onError(error);
    }
}
