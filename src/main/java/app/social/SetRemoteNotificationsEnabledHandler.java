/*
 * Reports completion of a set-notifications request: any reply that reaches onResult counts as
 * success and its body is ignored. Connection failures become network-unavailable errors, and
 * server errors are logged and forwarded.
 */
package app.social;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.utils.ErrorMap;


import org.json.JSONObject;

public final class SetRemoteNotificationsEnabledHandler extends CallbackResponseHandler {
    public final RemoteNotification.OnSetRemoteNotificationsEnabledComplete callback;

    public SetRemoteNotificationsEnabledHandler(RemoteNotification.OnSetRemoteNotificationsEnabledComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        callback.onSuccess();
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        // Only the Throwable's message is logged; errorResponse plays no part in the error the
        // callback receives.
        Log.e("JPRemoteNotification", "setRemoteNotificationsEnabled - request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPRemoteNotification", "setRemoteNotificationsEnabled - request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
