/*
 * Handles the server's reply to a device token update request. A successful result needs no
 * follow-up. Both error paths only write log lines under the RemoteNotificationController tag, so
 * a failed update is not retried here.
 */
package fcm;

import android.util.Log;

import com.ralnevan.android.utils.ErrorMap;

import java.util.Objects;

import org.json.JSONObject;

public final class TokenUpdateCallback extends app.rpc.CallbackResponseHandler {
    public final TokenUpdateRequest request;

    public TokenUpdateCallback(TokenUpdateRequest request) {
        super(request);
        this.request = request;
    }

    @Override
    public final void onResult(JSONObject jsonObject) {
        Objects.toString(jsonObject);
    }

    /**
     * Called when no response came back from the server; the throwable's message is logged,
     * followed by an Error built from ErrorMap.NETWORK_UNAVAILABLE.
     */
    @Override
    public final void onError(Throwable throwable, String response) {
        Log.e("RemoteNotificationController",
                "updateRemoteNotificationToken - request failure due to not connecting to the server: " +
                        throwable.getMessage());
        com.ralnevan.android.Error error = new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE);
        Log.e("RemoteNotificationController", error.toString());
    }

    @Override
    public final void onError(com.ralnevan.android.Error error, JSONObject jsonObject) {
        Log.e("RemoteNotificationController",
                "updateRemoteNotificationToken - request failure" + error.getCode() +
                        error.getDescription());
        Log.e("RemoteNotificationController", error.toString());
    }
}
