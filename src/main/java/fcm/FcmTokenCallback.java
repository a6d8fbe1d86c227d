/*
 * Receives the result of an FCM token request, drops failed or empty results, and passes the token
 * on. It compares the new token with the one stored under "dm_registration" in the
 * "com.google.android.c2dm" preferences, and only when they differ is a registered client offered
 * the token through handleRegistration. Every non-empty token, changed or not, is then sent to
 * updateDeviceToken with the project id chosen by the fetcher.
 */
package fcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralnevan.android.fcm.RemoteNotificationController;
import com.ralnevan.android.social.common.RemoteNotification;

import java.util.Objects;

public final class FcmTokenCallback implements OnCompleteListener<String> {

    public final FcmTokenFetcher fetcher;
    public final String projectId;

    public FcmTokenCallback(FcmTokenFetcher fetcher, String projectId) {
        this.fetcher = fetcher;
        this.projectId = projectId;
    }

    @Override
    public final void onComplete(Task<String> task) {
        String token;

        // A failed task is logged with its exception and nothing else happens, so the device token
        // is not updated on this run.
        if (!task.isSuccessful()) {
            Log.w(
                    "RemoteNotificationController",
                    "Fetching FCM registration token failed",
                    task.getException());
            return;
        }

        // Get new FCM registration token
        token = task.getResult();

        // Exit if the device token is empty
        if (token == null || token.length() <= 0) {
            return;
        }

        // If the token has changed and we have a registered client, allow the client to handle
        // the token update
        Context context = fetcher.context;
        // Without a context the previous token stays empty, so any non-empty token counts as
        // changed.
        String prevToken = "";
        if (context != null) {
            prevToken = context.getSharedPreferences("com.google.android.c2dm", 0)
                    .getString("dm_registration", "");
            prevToken.length();
        }
        if (!token.equals(prevToken)) {
            RemoteNotification.RemoteNotificationClient client = RemoteNotificationController.client;
            if (client != null &&
                    client.handleRegistration(fetcher.context, token)) {
                Objects.toString(RemoteNotificationController.client);
                Objects.toString(fetcher.context);
            }
        }

        RemoteNotificationController.updateDeviceToken(fetcher.context, token, projectId);
    }
}
