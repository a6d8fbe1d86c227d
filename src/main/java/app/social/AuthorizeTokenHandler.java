/*
 * Turns an authorize-token server reply into a verifier string for the callback, or into an error.
 * A missing "verifier" key becomes a 401 error, a failed connection becomes a network-unavailable
 * error, and a server error is logged and passed on unchanged.
 */
package app.social;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.utils.ErrorMap;


import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorizeTokenHandler extends CallbackResponseHandler {
    public final Auth.OnAuthorizeTokenComplete callback;

    public AuthorizeTokenHandler(Auth.OnAuthorizeTokenComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        // getString throws JSONException when the key is absent or its value can't be turned into
        // a string, and that is the only path to the 401 error.
        try {
            String verifier = response.getString("verifier");
            callback.onSuccess(verifier);
        } catch (JSONException jsonException) {
            com.ralnevan.android.Error err = new com.ralnevan.android.Error(401, "missing verifier");
            callback.onError(err);
        }
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPAuth", "authorizeToken request failure due to not connecting to the server: " + t.getMessage());
        // Only the Throwable's message is logged; neither it nor errorResponse is passed into the
        // resulting error.
        com.ralnevan.android.Error err = new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE);
        callback.onError(err);
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPAuth", "authorizeToken request failure" + errorResponse.getCode() + " - " + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
