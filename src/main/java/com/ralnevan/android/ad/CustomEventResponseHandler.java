/*
 * Adapts the RPC callback of a custom-event request to the ad reporter's listener, turning each
 * outcome into one onSuccess or onError call on it.
 */
package com.ralnevan.android.ad;

import android.util.Log;

import app.rpc.CallbackResponseHandler;

import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONObject;

/**
 * Reply of app.fireCustomEvent: any result is success, errors go to the listener.
 */
public final class CustomEventResponseHandler extends CallbackResponseHandler {
    public final RalnevanAdEventReporter.OnSendCustomEventComplete listener;

    public CustomEventResponseHandler(RalnevanAdEventReporter.OnSendCustomEventComplete listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void onResult(JSONObject result) {
        // The result body is not read; any reply that reaches here counts as success.
        listener.onSuccess();
    }

    @Override
    public void onError(Throwable t, String errorResponse) {
        // A transport failure's own message goes only to the log; the listener sees
        // NETWORK_UNAVAILABLE.
        Log.e("RalnevanAdEventReporter", "fireCustomEvent request failure due to not connecting to the server: " + t.getMessage());
        listener.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE));
    }

    @Override
    public void onError(com.ralnevan.android.Error error, JSONObject errorData) {
        // Server-side errors reach the listener unchanged.
        listener.onError(error);
    }
}
