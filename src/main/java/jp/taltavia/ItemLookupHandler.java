/*
 * Starts the item-lookup purchase flow from a bank status response. When the service is enabled,
 * it validates the caller's billing item and requests its price, image URL and name with
 * bankinventory.get, whose reply goes to ItemDataHandler. Otherwise it shows a sales-stopped alert
 * and fails with 503. Failures in fetchItemInventory, including invalid input, are reported
 * through this handler's onError, which forwards them to the flow's callback.
 */
package jp.taltavia;

import android.text.TextUtils;
import android.util.Log;

import app.dialog.ConfirmDialogController;
import app.dialog.TextRegistry;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.RequestClient;
import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemLookupHandler extends StatusResponseHandler {


    public final PurchaseFlow flow;


    public ItemLookupHandler(PurchaseFlow flow) {
        this.flow = flow;
    }


    @Override
    public void onResult(final JSONObject response) {
        //proceed unless response.enabled is false
        if (StatusResponseHandler.isEnabled(response)) {
            this.fetchItemInventory(this.flow.billingItem);
        } else {
            //alert and report the service as unavailable
            String title = TextRegistry.getText("販売停止");
            String message = TextRegistry.getText("現在このゲームではアイテム販売を停止しております");
            String closeButtonText = TextRegistry.getText("閉じる");
            try {
                ConfirmDialogController.getInstance().show(title, message, closeButtonText, null);
            } catch (SDKException e1) {
                Log.e("JPDebit", "Ralnevan is not initialized.", e1);
            }
            // Reported even if the alert could not be shown, so this branch always yields one
            // error.
            this.flow.callback.onError(new com.ralnevan.android.Error(503, "service unavailable"));
        }
    }


    /**
     * Reports exactly one outcome per call: either the request is sent or one error is reported. A
     * null billing item, a null inner item or an empty id all fall through to
     * COMMON_APIMETHOD_INVALID_ARGUMENT.
     */
    public void fetchItemInventory(Debit.BillingItem billingItem) {

        // validate the billing item
        if (null != billingItem) {
            if (null != billingItem.getItem()) {
                if (!TextUtils.isEmpty(billingItem.getItem().getId())) {
                    // valid item, request data for it
                    try {
                        RequestClient rc = ApiProvider.createClient();

                        JSONObject params = new JSONObject();
                        params.put("itemId", billingItem.getItem().getId());

                        JSONArray fields = new JSONArray();
                        fields.put("price").put("imageUrl").put("name");
                        params.put("fields", fields);

                        // Saved before the call because ItemDataHandler builds a new billing item
                        // from the response and takes its quantity from here.
                        this.flow.quantity = billingItem.getQuantity();
                        rc.callMethod("bankinventory.get", params, this.flow.itemDataHandler);

                        return;
                    } catch (JSONException e) {
                        this.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST), null);
                    } catch (SDKException e) {
                        this.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED), null);
                    }

                    // Needed so that a caught exception, already reported above, does not also
                    // fall through to the invalid-argument error.
                    return;
                }
            }
        }

        // we got here if the caller specified invalid arguments
        this.onError(new com.ralnevan.android.Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
    }


    @Override
    public void onError(final Throwable error, String content) {
        Log.e("JPDebit", "getBankStatus - request failure due to not connecting to the server: " + error.getMessage());
        // The throwable's detail stays in the log; the caller receives only the generic network
        // error.
        this.flow.callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }


    @Override
    public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
        Log.e("JPDebit", "getBankStatus - request failure: " + error.getCode() + error.getDescription());
        this.flow.callback.onError(error);
    }
}
