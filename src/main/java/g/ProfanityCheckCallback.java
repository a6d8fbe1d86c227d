/*
 * Reads a profanity check's answer from the reply's profane field and gives it to
 * OnCheckProfanityComplete. A reply without that field is reported as SERVER_UNEXPECTED_RESPONSE.
 * Transport failures become NETWORK_UNAVAILABLE, and server errors pass through.
 */
package g;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.social.common.Profanity;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

public final class ProfanityCheckCallback extends CallbackResponseHandler {
    public final Profanity.OnCheckProfanityComplete callback;

    public ProfanityCheckCallback(Profanity.OnCheckProfanityComplete callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        // The has check tells a missing field apart from false; otherwise optBoolean would report
        // false for a reply without the field.
        if (!response.has("profane")) {
            callback.onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
            return;
        }
        // optBoolean reads a boolean or the string "true" or "false"; any other value gives false.
        callback.onSuccess(response.optBoolean("profane"));
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        Log.e("JPProfanity", "ProfanityCheckCallback request failure due to not connecting to the server: " + t.getMessage());
        callback.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error errorResponse, JSONObject errorData) {
        Log.e("JPProfanity", "ProfanityCheckCallback request failure" + errorResponse.getCode() + errorResponse.getDescription());
        callback.onError(errorResponse);
    }
}
