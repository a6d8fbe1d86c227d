package com.ralnevan.android.bank;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.RequestClient;

import jp.taltavia.GetItemHandler;

import java.net.HttpURLConnection;

import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that offers functionalities to interact with RalnevanBank Inventory.
 */
final public class Inventory {
    /**
     * Implemented by client callers in order to receive results asynchronously from the Ralnevan SDK.
     */
    public interface OnGetItemComplete {
        /**
         * Method which is invoked upon request's completion.
         *
         * @param itemData Parsed itemData object returned after request success.
         */
        void onSuccess(ItemData itemData);

        /**
         * Method which is invoked when there is an error during the request.
         *
         * @param error Error object that contains the error code and error message.
         */
        void onError(com.ralnevan.android.Error error);
    }


    /**
     * Gets an item data from RalnevanBank.
     *
     * @param itemId           identifier of the item to fetch.
     * @param onGetItemComplete Callback to be called when the process has finished. Must not be {@code null}.
     */
    public static void getItem(final String itemId, final OnGetItemComplete onGetItemComplete) {
        // A null or empty id fails at once with code 400, before any request is made.
        if (itemId == null || itemId.length() == 0 ) {
            onGetItemComplete.onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_BAD_REQUEST,
                    "Invalid Params : itemId is empty"));
            return;
        }

        try {
            // Throws SDKException when the SDK is not initialized, which is reported as
            // RALNEVAN_NOT_INITIALIZED.
            final RequestClient requestClient = ApiProvider.createClient();

            final JSONObject params = new JSONObject();
            params.put("itemId", itemId);
            final JSONArray fields = new JSONArray();
            // Asks only for these five fields, matching the keys ItemData.setFromJson reads.
            fields.put("id").put("price").put("imageUrl").put("name").put("description");
            params.put("fields", fields);

            requestClient.callMethod("bankinventory.get", params, new GetItemHandler(onGetItemComplete));
        }
        catch (final JSONException e) {
            onGetItemComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        }
        catch (final SDKException e) {
            onGetItemComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }
}
