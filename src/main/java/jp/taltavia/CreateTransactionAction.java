/*
 * Acts as the confirm-dialog action for the item-lookup purchase flow. Pressing purchase sends a
 * bankdebit.create request for the chosen item and quantity in the authorized state, and the
 * response goes to the flow's CreateTransactionHandler. Cancelling reports onCancel. Failures
 * while building the request, and SDK failures, are reported as errors on the flow's callback
 * instead of sending anything.
 */
package jp.taltavia;

import app.activity.ActionCallback;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.RequestClient;
import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreateTransactionAction implements ActionCallback {


    public final PurchaseFlow flow;


    public CreateTransactionAction(PurchaseFlow flow) {
        this.flow = flow;
    }


    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onSuccess()
     */
    @Override
    public void onSuccess() {
        try {
            RequestClient rc = ApiProvider.createClient();

            // create the items-array
            JSONObject joItemId = new JSONObject();
            joItemId.put("id", this.flow.billingItem.getItem().getId());

            JSONObject joItem = new JSONObject();
            joItem.put("item", joItemId);
            joItem.put("quantity", this.flow.billingItem.getQuantity());

            JSONArray jaItems = new JSONArray();
            jaItems.put(joItem);

            JSONObject transaction = new JSONObject();
            // The request body takes the shape {"transaction": {"items": [{"item": {"id": ...},
            // "quantity": n}], "comment": transactionId, "state": "authorized"}}, with a
            // single-entry items array for the one billing item.
            transaction.put("items", jaItems);
            transaction.put("comment", this.flow.transactionId);
            transaction.put("state", "authorized");

            JSONObject transactionParams = new JSONObject();
            transactionParams.put("transaction", transaction);

            // initiate transaction request
            rc.callMethod("bankdebit.create", transactionParams, this.flow.createHandler);
        } catch (JSONException e) {
            this.flow.callback.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            // No request is sent on either exception, so the callback gets exactly one error and
            // no handler response follows.
            this.flow.callback.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }


    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onFailure()
     */
    @Override
    public void onFailure() {
        this.flow.callback.onCancel();
    }
}
