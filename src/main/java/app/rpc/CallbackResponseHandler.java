/*
 * Turns a raw HTTP response body into either one JSON result or a typed error for subclasses.
 * onSuccess parses the body: a JSON object judged successful goes to onResult, while an object
 * flagged as failed becomes an Error whose code and message come from lowercase or capitalised
 * error fields. A top-level array becomes an invalid-data error. Transport failures arrive through
 * the Throwable onError, which maps any body to a server error and a missing body to a
 * network-unavailable error. Subclasses implement onResult and the two-argument onError, and the
 * optional payload is kept for them.
 */
package app.rpc;

import android.util.Log;

import app.http.PipesResponseCallback;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class CallbackResponseHandler extends PipesResponseCallback {

    public Object payload;

    public CallbackResponseHandler() {
    }

    public CallbackResponseHandler(Object payload) {
        this.payload = payload;
    }

    public abstract void onResult(JSONObject result);

    public abstract void onError(com.ralnevan.android.Error error, JSONObject response);

    @Override
    public void onComplete() {
    }

    @Override
    public final void onSuccess(String responseBody) {

        try {
            // nextValue returns whatever JSON value starts the body, and an empty body throws into
            // the catch below. A top-level string or number matches neither branch, so no callback
            // is made for it.
            Object json = new JSONTokener(responseBody).nextValue();

            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                if (isErrorResponse(jsonObject)) {
                    // The lowercase error field is used when present. Otherwise a capitalised
                    // Error object supplies Code and Message, and any other failure gets code 0
                    // with the whole object as its message.
                    if (!jsonObject.has("error")) {
                        if (jsonObject.has("Error")) {
                            JSONObject error = jsonObject.getJSONObject("Error");
                            // Code is read as a string and parsed, so a non-numeric code throws
                            // NumberFormatException and is routed to the Throwable onError.
                            int errorCode = Integer.parseInt(error.getString("Code"));
                            String message = error.getString("Message");
                            com.ralnevan.android.Error e = new com.ralnevan.android.Error(errorCode, message);
                            onError(e, jsonObject);
                        } else {
                            com.ralnevan.android.Error e = new com.ralnevan.android.Error(0, jsonObject.toString());
                            onError(e, jsonObject);
                        }
                    } else {
                        // optInt gives 0 when error is not numeric, for example the boolean true,
                        // while a missing error_msg makes getString throw into the catch. For
                        // {"error":5,"error_msg":"x"} the result is Error(5, "x").
                        int errorCode = jsonObject.optInt("error");
                        String errorMsg = jsonObject.getString("error_msg");
                        com.ralnevan.android.Error e = new com.ralnevan.android.Error(errorCode, errorMsg);
                        onError(e, jsonObject);
                    }
                } else {
                    onResult((JSONObject) json);
                }
            } else if (json instanceof JSONArray) {
                onUnexpectedArray((JSONArray) json);
            }
        } catch (JSONException | NumberFormatException e) {
            Log.e("RalnevanJsonHttpResponseHandler", "fail to parse the response to JSON Object from the server response: " + responseBody);
            onError(e, responseBody);
        }
    }

    @Override
    public void onError(Throwable error, String responseBody) {
        Log.e("RalnevanJsonHttpResponseHandler", "onFailure called with responseBody: " + responseBody, error);
        if (responseBody != null) {
            try {
                Object json = new JSONTokener(responseBody).nextValue();

                if (json instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) json;

                    onError(new com.ralnevan.android.Error(ErrorMap.SERVER_ERROR), jsonObject);
                } else {
                    onError(new com.ralnevan.android.Error(ErrorMap.SERVER_ERROR), new JSONObject());
                }
            } catch (JSONException e) {
                Log.e("RalnevanJsonHttpResponseHandler", "fail to parse the response to JSON Object from the server response: " + responseBody);
                onError(new com.ralnevan.android.Error(ErrorMap.SERVER_ERROR), new JSONObject());
            }
        } else {
            onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE), new JSONObject());
        }
    }

    /**
     * Flags are checked in order, so success overrides error, which overrides Error.
     * {"success":true,"error":true} is not an error, and {"error":"yes"} makes getBoolean throw,
     * which is swallowed and counts as not an error.
     */
    public static boolean isErrorResponse(JSONObject json) {
        try {
            if (json.has("success")) {
                return !json.getBoolean("success");
            }
            if (json.has("error")) {
                return json.getBoolean("error");
            }
            if (json.has("Error")) {
                return true;
            }
        } catch (JSONException e) {
              /* nop */
        }

        return false;
    }

    public final void onUnexpectedArray(JSONArray json) {
        Log.e("RalnevanJsonHttpResponseHandler", "onSuccess - got unexpected array.");
        try {
            JSONObject response = new JSONObject();
            // Wrapping the array under the key array lets onError still receive an object; if put
            // fails, an empty object is sent instead.
            response.put("array", json);
            onError(new com.ralnevan.android.Error(ErrorMap.INVALID_DATA), response);
        } catch (JSONException e) {
            onError(new com.ralnevan.android.Error(ErrorMap.INVALID_DATA), new JSONObject());
        }
    }
}
