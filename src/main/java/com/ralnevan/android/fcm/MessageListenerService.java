/*
 * Receives Firebase Cloud Messaging events and hands them to RemoteNotificationController. Each
 * incoming data message is copied key by key into a Bundle under the six constant names below, the
 * same names RemoteNotificationController reads back from intent extras, and a new token starts an
 * asynchronous re-registration.
 */
package com.ralnevan.android.fcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessageListenerService extends FirebaseMessagingService {

    public static final String MESSAGE = "message";
    public static final String STYLE = "style";
    public static final String SOUND = "sound";
    public static final String COLLAPSE_KEY = "collapseKey";
    public static final String ICON_URL = "iconUrl";
    public static final String EXTRAS = "extras";

    /**
     * Keys missing from the data map go into the bundle as null values.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getMessageId();
        Map<String, String> data = remoteMessage.getData();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, data.get(MESSAGE));
        String message = data.get(MESSAGE);

        bundle.putString(STYLE, data.get(STYLE));
        bundle.putString(SOUND, data.get(SOUND));

        bundle.putString(COLLAPSE_KEY, data.get(COLLAPSE_KEY));

        bundle.putString(ICON_URL, data.get(ICON_URL));
        bundle.putString(EXTRAS, data.get(EXTRAS));

        Context context = getApplicationContext();
        RemoteNotificationController.onMessageReceived(context, bundle);
    }

    /**
     * The token argument is not passed on; registration is redone through
     * updateDeviceRegistrationTokenAsync with the application context.
     */
    @Override
    public void onNewToken(String s) {
        Context context = getApplicationContext();
        RemoteNotificationController.updateDeviceRegistrationTokenAsync(context);
    }
}
