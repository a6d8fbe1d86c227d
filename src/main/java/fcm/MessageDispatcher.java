/*
 * Routes one received push message, whose data arrives as a Bundle, to the handler that should see
 * it. The extras are wrapped in a MESSAGING_EVENT intent, and a registered client gets first
 * claim. Only if there is no client, or it returns false, does the code check the current
 * activity. With no activity a status bar notification is shown; otherwise the message goes to the
 * listener.
 */
package fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.fcm.RemoteNotificationController;
import com.ralnevan.android.social.common.RemoteNotification;

import java.util.Objects;

public final class MessageDispatcher implements Runnable {
    public final Bundle extras;
    public final Context context;

    public MessageDispatcher(Context context, Bundle extras) {
        this.extras = extras;
        this.context = context;
    }
    @Override
    public final void run() {
        Thread.currentThread().getId();

        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtras(extras);

        // If we have a captured client, the client must handle the receipt of the message
        RemoteNotification.RemoteNotificationClient client = RemoteNotificationController.client;
        if (client != null && client.handleMessage(context, intent)) {
            Objects.toString(RemoteNotificationController.client);
            Objects.toString(context);
            intent.toString();
        } else {
            Activity activity = (Activity) Ralnevan.getCurrentActivity();
            if (activity == null) {
                RemoteNotificationController.displayStatusBarNotification(context, intent);
            } else {
                // If we have a listener, send the message directly
                RemoteNotification.RemoteNotificationListener listener = RemoteNotificationController.listener;
                // With an activity present but no listener set, the message is dropped and no
                // notification is shown.
                if (listener != null) {
                    listener.handleReceive(context, intent);
                }
            }
        }
    }
}
