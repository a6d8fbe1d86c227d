/*
 * Reports the result of an app-data update request to its listener. It keeps the map of entries
 * that was sent, and on success reports that map's keys as the updated keys. A connection failure
 * reaches the listener as NETWORK_UNAVAILABLE, and a server-reported error goes through as the
 * server's own error.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.Appdata;

import java.util.ArrayList;
import java.util.HashMap;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class UpdateEntriesCallback extends CallbackResponseHandler {
    public final Appdata.OnUpdateEntriesComplete callback;

    /**
     * The map sent with the request, stored by reference and read only when the reply arrives.
     * Changes made to it in between alter the keys reported.
     */
    public final HashMap<String, String> entries;

    public UpdateEntriesCallback(Appdata.OnUpdateEntriesComplete callback, HashMap<String, String> entries) {
        super(callback);
        this.callback = callback;
        this.entries = entries;
    }

    @Override
    public void onResult(JSONObject response) {
        // The reply carries nothing to read; the keys sent are the keys updated.
        callback.onSuccess(new ArrayList<String>(entries.keySet()));
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPAppdata", "UpdateEntriesCallback request failure due to not connecting to the server: " + t.getMessage());
        // The cause of the failure is only logged; the listener always sees NETWORK_UNAVAILABLE on
        // this path.
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPAppdata", "UpdateEntriesCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
