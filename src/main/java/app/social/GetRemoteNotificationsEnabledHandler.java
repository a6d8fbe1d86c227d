/*
 * Converts the server reply for the remote-notification setting into a boolean for the callback,
 * read from the "state" key. A missing or non-boolean value becomes an unexpected-response error,
 * a connection failure becomes a network-unavailable error, and a server error is logged and
 * forwarded as is.
 */
package app.social;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.utils.ErrorMap;


import org.json.JSONException;
import org.json.JSONObject;

public final class GetRemoteNotificationsEnabledHandler extends CallbackResponseHandler {
    public final RemoteNotification.OnGetRemoteNotificationsEnabledComplete callback;

    public GetRemoteNotificationsEnabledHandler(RemoteNotification.OnGetRemoteNotificationsEnabledComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        try {
            // org.json's getBoolean also accepts the strings "true" and "false" in any case; any
            // other value throws and takes the catch.
            callback.onSuccess(response.getBoolean("state"));
        } catch (JSONException jsonException) {
            callback.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
        }
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPRemoteNotification", "getRemoteNotificationsEnabled - request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPRemoteNotification", "getRemoteNotificationsEnabled - request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
