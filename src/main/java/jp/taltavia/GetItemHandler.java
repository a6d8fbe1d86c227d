/*
 * Turns a get-item reply into ItemData for the callback, maps connection failures to
 * network-unavailable errors, and logs and forwards server errors.
 */
package jp.taltavia;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.bank.Inventory;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.utils.ErrorMap;


import org.json.JSONObject;

public final class GetItemHandler extends CallbackResponseHandler {
    public final Inventory.OnGetItemComplete callback;

    public GetItemHandler(Inventory.OnGetItemComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        // No keys are checked first; every reply reaching here goes to onSuccess as whatever
        // ItemData createFromJson builds.
        ItemData data = ItemData.createFromJson(response);
        callback.onSuccess(data);
    }

    @Override
    public void onError(Throwable e, String errorResponse) {
        Log.e("JPInventory", "getItem - request failure due to not connecting to the server: " + e.getMessage());
        // The Throwable is only logged; the callback always gets the same network-unavailable
        // error.
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error ex, JSONObject errorData) {
        Log.e("JPInventory", "getItem - request failure" + ex.getCode() + ex.getDescription());
        callback.onError(ex);
    }
}
