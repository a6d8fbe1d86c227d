package com.ralnevan.android.social.common;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import g.DeleteEntriesCallback;
import g.GetEntriesCallback;
import g.UpdateEntriesCallback;

import app.rpc.RequestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated This class has been deprecated.
 */
@Deprecated
public final class Appdata {
    /**
     * Gets the app data for keys
     * @param keys the keys
     * @param complete the callback
     */
    public static void getEntries(ArrayList<String> keys, final OnGetEntriesComplete complete) {
        // A null key list is sent as an empty "keys" array rather than rejected, unlike
        // deleteEntries.
        if (keys == null) {
            keys = new ArrayList<String>();
        }

        // Request-building failures are reported through the callback's onError, so callers get
        // exactly one callback whether the request is sent or not.
        try {
            JSONArray keysArray = new JSONArray();
            for (String key : keys) {
                keysArray.put(key);
            }

            RequestClient apiClient = ApiProvider.createClient();
            JSONObject params = new JSONObject();
            // Keys are copied into a JSON array one by one so a null entry in the list becomes a
            // JSON null element.
            params.put("keys", keysArray);
            params.put("appId", "@app");
            params.put("userId", "@me");
            params.put("groupId", "@self");

            GetEntriesCallback callback = new GetEntriesCallback(complete);

            apiClient.callMethod("appdata.get", params, callback);
        } catch (JSONException e) {
            // Any JSON construction failure is mapped to a bad-request error.
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            // An SDKException from getClient means the SDK is not set up yet, so it is reported as
            // not initialized.
            complete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }

    }

    /**
     * Updates the data in data store.
     * Without entries, onSuccess is called with null.
     *
     * @param entries   the data HashMap of key and value.
     * @param complete  the callback.
     */
    public static void updateEntries(HashMap<String, String> entries, final OnUpdateEntriesComplete complete) {
        // An empty or null map is not an error: it logs a warning and reports success with a null
        // key list, without calling the server.
        if (entries == null || entries.isEmpty()) {
            Log.w("JPAppdata", "Entries for update is not specified.");
            complete.onSuccess(null);
            return;
        }

        try {
            RequestClient apiClient = ApiProvider.createClient();
            JSONObject params = new JSONObject();
            JSONArray keys = new JSONArray();
            JSONObject data = new JSONObject();
            String key = null;
            String value = null;
            // Each key is recorded both in "fields" and in "data", so the two stay in step; a null
            // value leaves that key out of "data" but not out of "fields".
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();

                keys.put(key);

                data.put(key, value);
            }

            params.put("fields", keys);

            params.put("data", data);

            params.put("appId", "@app");

            params.put("userId", "@me");

            params.put("groupId", "@self");

            // The original map is handed to the callback, so changing it after this call may
            // change what the callback sees.
            UpdateEntriesCallback callback = new UpdateEntriesCallback(complete, entries);

            apiClient.callMethod("appdata.update", params, callback);
        } catch (JSONException e) {
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            complete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }

    }

    /**
     * Deletes the data from data store.
     *
     * @param keys      the keys.
     * @param complete  the callback.
     */
    public static void deleteEntries(ArrayList<String> keys, final OnDeleteEntriesComplete complete) {
        // Unlike updateEntries, deleting with no keys is treated as a bad request and reported
        // through onError.
        if (keys == null || keys.isEmpty()) {
            Log.w("JPAppdata", "Keys for delete is not specified.");
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
            return;
        }

        try {
            RequestClient apiClient = ApiProvider.createClient();
            JSONObject params = new JSONObject();
            JSONArray keysArray = new JSONArray(keys);
            params.put("keys", keysArray);
            params.put("appId", "@app");
            params.put("userId", "@me");
            params.put("groupId", "@self");
            // The callback gets the same key list that was sent, used to report the deleted keys.
            DeleteEntriesCallback callback = new DeleteEntriesCallback(complete, keys);
            apiClient.callMethod("appdata.delete", params, callback);
        } catch (JSONException e) {
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            complete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }

    }

    /**
     * Appdata.getEntries method callback
     */
    public interface OnGetEntriesComplete {

        /**
         * The onSuccess callback
         *
         * @param response The app data HashMap instance
         */
        public void onSuccess(HashMap<String, String> response);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Appdata.updateEntries method callback
     */
    public interface OnUpdateEntriesComplete {

        /**
         * The onSuccess callback
         *
         * @param keys the updated keys
         */
        public void onSuccess(ArrayList<String> keys);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }

    /**
     * Appdata.deleteEntries method callback
     */
    public interface OnDeleteEntriesComplete {

        /**
         * The onSuccess callback
         *
         * @param keys the deleted keys
         */
        public void onSuccess(ArrayList<String> keys);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }
}
