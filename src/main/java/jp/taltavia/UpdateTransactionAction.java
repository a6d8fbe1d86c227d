/*
 * Acts as the confirm-dialog action in the existing-transaction flow. Pressing purchase sends
 * bankdebit.update to move the stored transaction to authorized, and ContinueTransactionHandler
 * handles the reply. Cancelling reports onCancel.
 */
package jp.taltavia;

import app.activity.ActionCallback;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;
import app.rpc.RequestClient;
import app.support.ApiProvider;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateTransactionAction implements ActionCallback {

    public final FlowState context;

    public UpdateTransactionAction(FlowState context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onSuccess()
     */
    @Override
    public void onSuccess() {
        // mark the existing transaction as authorized
        try {
            RequestClient rc = ApiProvider.createClient();

            JSONObject params = new JSONObject();
            params.put("transactionId", this.context.transactionId);

            JSONObject transaction = new JSONObject();
            transaction.put("state", "authorized");
            // Produces {"transactionId": id, "transaction": {"state": "authorized"}}. Unlike the
            // create request, no items are sent.
            params.put("transaction", transaction);

            rc.callMethod("bankdebit.update", params, this.context.continueHandler);
        } catch (JSONException e) {
            // Either exception means no request was sent, so one error on the callback is the only
            // outcome.
            this.context.callback.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            this.context.callback.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onFailure()
     */
    @Override
    public void onFailure() {
        this.context.callback.onCancel();
    }

}
