/*
 * Builds a User from a get-user reply and passes it to the callback, but reports a user without an
 * id as a 404 error instead. Connection failures map to network-unavailable errors, and server
 * errors are logged and forwarded.
 */
package app.social;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.utils.ErrorMap;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class GetUserHandler extends CallbackResponseHandler {
    public final People.OnGetUserComplete callback;

    public GetUserHandler(People.OnGetUserComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {

        User user = User.createFromJson(response);

        // A null id and an empty id both count as not found, so only a user whose id has at least
        // one character reaches onSuccess.
        if (user.getId() == null || user.getId().length() == 0) {
            com.ralnevan.android.Error err = new com.ralnevan.android.Error(HttpURLConnection.HTTP_NOT_FOUND, "The specified user was not found");
            callback.onError(err);
        } else {
            callback.onSuccess(user);
        }
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPPeople", "getUser request failure due to not connecting to the server: " + t.getMessage());
        // The Throwable is only logged; the callback always gets the same network-unavailable
        // error.
        com.ralnevan.android.Error err = new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE);
        callback.onError(err);
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPPeople", "getUser request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
