package com.ralnevan.android.ad;

import android.text.TextUtils;

import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.RequestClient;

import app.support.ApiProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an interface for reporting custom events to the Ralnevan servers.
 */
public final class RalnevanAdEventReporter
{
    public static interface OnSendCustomEventComplete
    {
        public void onSuccess();
        public void onError(com.ralnevan.android.Error error);
    }
    
    /**
     * Sends a custom event to a Ralnevan-enabled ad targeting service. 
     *
     * @param eventId 
     *            Represents the event Id that is linked with the event name defined on the developer's portal
     * @param listener
     *            Callback handler for server response
     * @throws IllegalArgumentException
     *             <code>eventId</code> is empty
     */
    public static void sendCustomEvent(String eventId, OnSendCustomEventComplete listener)
    {
        // Check eventId
        if (TextUtils.isEmpty(eventId))
            throw new IllegalArgumentException("eventId has no content.");

        // Get DUID
        Platform initializer = Platform.getInstance();
        // The device id is read before the client is fetched, so it is taken even when the SDK
        // turns out not to be initialized.
        String duid = initializer.deviceId;

        // Check SDK initialized;
        RequestClient client;
        try 
        {
            // Throws SDKException when the SDK is not set up; the catch below reports that to the
            // listener instead of propagating it.
            client = ApiProvider.createClient();
            
            JSONObject parameters = new JSONObject();
            
            parameters.put("appId", "@app");
            parameters.put("duid", duid);
            parameters.put("eventId", eventId);
            
            // Success or failure of the request itself is delivered later through
            // CustomEventResponseHandler, not on this call.
            client.callMethod("app.fireCustomEvent", parameters, new CustomEventResponseHandler(listener));
        } 
        catch (JSONException e) 
        {
            // Errors are passed to the listener, so a null listener here would throw from inside
            // the catch.
            listener.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        } 
        catch (SDKException e) 
        {
            listener.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

}
