/*
 * Gives the bank status handlers a shared test of whether the service is enabled.
 */
package jp.taltavia;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatusResponseHandler extends CallbackResponseHandler {

    public StatusResponseHandler() {
        super(null);
    }

    /**
     * Returns true only when enabled reads as true. A null response, or a value that cannot be
     * read as a boolean, gives false, and the latter is logged.
     */
    public static boolean isEnabled(final JSONObject response) {

        if (response == null) {
            return false;
        }

        // a response without an `enabled` field counts as disabled
        if (!response.has("enabled")) {
            return false;
        }

        // fetch enabled field
        try {
            return response.getBoolean("enabled");
        } catch (JSONException e) {
            Log.e("JPDebit", "cannot fetch \"enabled\" value as boolean value.", e);
            return false;
        }
    }
}
