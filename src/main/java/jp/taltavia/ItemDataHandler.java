/*
 * Handles the bankinventory.get response in the item-lookup flow. It turns the item data into a
 * fresh billing item, then asks for the user's balance, whose result goes to
 * BalancePurchaseFlowHandler. Connection failures become NETWORK_UNAVAILABLE, and server errors
 * are forwarded to the flow's callback.
 */
package jp.taltavia;

import android.util.Log;

import app.dialog.BalanceQuery;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.CallbackResponseHandler;

import org.json.JSONObject;

public final class ItemDataHandler extends CallbackResponseHandler {


    public final PurchaseFlow flow;


    public ItemDataHandler(PurchaseFlow flow) {
        super(null);
        this.flow = flow;
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(java.lang.Throwable, java.lang.String)
     */
    @Override
    public void onError(final Throwable error, String content) {
        Log.e("JPDebit", "getItem - request failure due to not connecting to the server: " + error.getMessage());
        this.flow.callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onResult(org.json.JSONObject)
     */
    @Override
    public void onResult(final JSONObject response) {
        Debit.BillingItem bi = new Debit.BillingItem();
        bi.setItem(ItemData.createFromJson(response));
        // Quantity comes from flow.quantity, saved by ItemLookupHandler before the request,
        // because this item is rebuilt from the response and has no quantity of its own.
        bi.setQuantity(this.flow.quantity);

        // Replaces the caller's billing item, so later steps price the order with the item data
        // from the response.
        this.flow.billingItem = bi;

        com.ralnevan.android.jp.BalanceFactory.getBalanceProvider(this);
        BalanceQuery.requestBalance(this.flow.balanceHandler);
    }


    /* (non-Javadoc)
     * @see app.rpc.CallbackResponseHandler#onError(com.ralnevan.android.Error, org.json.JSONObject)
     */
    @Override
    public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
        Log.e("JPDebit", "getItem - request failure: " + error.getCode() + error.getDescription());
        this.flow.callback.onError(error);
    }
}
