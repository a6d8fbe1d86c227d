/*
 * Reports a finished app-data delete to the caller's OnDeleteEntriesComplete. On success it
 * returns the keys the request was made with, not anything read from the reply. A transport
 * failure becomes NETWORK_UNAVAILABLE and a server error is forwarded unchanged.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.Appdata;

import java.util.ArrayList;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class DeleteEntriesCallback extends CallbackResponseHandler {
    public final Appdata.OnDeleteEntriesComplete callback;

    public final ArrayList<String> keys;

    public DeleteEntriesCallback(Appdata.OnDeleteEntriesComplete callback, ArrayList<String> keys) {
        super(callback);
        this.callback = callback;
        this.keys = keys;
    }

    @Override
    public void onResult(JSONObject response) {
        // The reply body is not inspected, so any successful reply counts as deleting every
        // requested key.
        callback.onSuccess(keys);
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPAppdata", "DeleteEntriesCallback request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        // errorData is not used; only the Error reaches the caller.
        Log.e("JPAppdata", "DeleteEntriesCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
