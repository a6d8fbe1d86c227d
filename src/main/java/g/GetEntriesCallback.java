/*
 * Turns an app-data read reply into a key-to-string map for OnGetEntriesComplete. The reply's
 * entry object is copied key by key, so a reply without it gives an empty map rather than an
 * error. Transport failures report NETWORK_UNAVAILABLE, and server errors are forwarded unchanged.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.Appdata;

import java.util.HashMap;
import java.util.Iterator;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class GetEntriesCallback extends CallbackResponseHandler {
    public final Appdata.OnGetEntriesComplete callback;

    public GetEntriesCallback(Appdata.OnGetEntriesComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        // "entry" holds the stored key/value pairs of the user; keys not stored are absent.
        HashMap<String, String> entries = new HashMap<String, String>();
        JSONObject entry = response.optJSONObject("entry");
        if (entry != null) {
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores a non-string value as its text; for example, the number 5 is
                // stored as "5".
                entries.put(key, entry.optString(key));
            }
        }
        callback.onSuccess(entries);
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPAppdata", "GetEntriesCallback request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        // errorData is dropped; only the Error is passed to the caller.
        Log.e("JPAppdata", "GetEntriesCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
