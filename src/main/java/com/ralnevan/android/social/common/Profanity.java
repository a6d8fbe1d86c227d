package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import g.ProfanityCheckCallback;

import app.rpc.RequestClient;

import app.support.ApiProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated  This class has been deprecated.
 */
@Deprecated
public final class Profanity {

    /**
     * Retrieve boolean value indicating if the input text contains profanity.
     *
     * @param text     The input text
     * @param complete The callback to be invoked with the retrieved result
     */
    public static void checkProfanity(String text, final OnCheckProfanityComplete complete) {
        // A null text is sent as an empty string rather than rejected.
        if (text == null) {
            text = "";
        }

        try {
            RequestClient apiClient = ApiProvider.createClient();
            JSONObject params = new JSONObject();
            params.put("text", text);
            // The callback receives the server's answer and passes true to onSuccess when the text
            // contains profanity.
            ProfanityCheckCallback callback = new ProfanityCheckCallback(complete);
            apiClient.callMethod("profanity.check", params, callback);
        } catch (JSONException e) {
            complete.onError(new Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            // getClient throws SDKException when the SDK is not initialized; this is reported
            // through onError, not thrown to the caller.
            complete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }

    }

    /**
     * Profanity.checkProfanity method callback
     */
    public interface OnCheckProfanityComplete {

        /**
         * The onSuccess callback
         *
         * @param result true if the text contains profanity
         */
        public void onSuccess(boolean result);

        /**
         * The onError callback
         *
         * @param error The error encountered when executing this request
         */
        public void onError(Error error);
    }
}
