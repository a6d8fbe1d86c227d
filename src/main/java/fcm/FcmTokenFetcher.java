/*
 * Picks the Firebase project to fetch an FCM token from and starts the request, handing the result
 * to FcmTokenCallback. When the controller says to use a second project, it builds that
 * FirebaseApp from the stored application id, project id and API key. It keeps the app in a static
 * field on the controller and reuses it on later runs. Otherwise the default FirebaseApp and its
 * messaging instance are used.
 */
package fcm;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralnevan.android.fcm.RemoteNotificationController;

public final class FcmTokenFetcher implements Runnable {
    public final Context context;

    public FcmTokenFetcher(Context context) {
        this.context = context;
    }
    @Override
    public final void run() {

        final FirebaseMessaging messaging;
        final String projectId;
        if (RemoteNotificationController.isUseSecondProject(context)) {
            // Lazily set up the secondary Firebase app
            if (RemoteNotificationController.firebaseApp == null) {
                String secondApplicationId = RemoteNotificationController.getSecondApplicationId(context);
                String secondProjectId = RemoteNotificationController.getSecondProjectId(context);
                String secondApiKey = RemoteNotificationController.getSecondApiKey(context);
                RemoteNotificationController.firebaseApp = FirebaseApp.initializeApp(context,
                        new FirebaseOptions.Builder().setApplicationId(secondApplicationId)
                                .setProjectId(secondProjectId).setApiKey(secondApiKey).build(),
                        context.getPackageName() + ".mbga_fcm");
            }

            FirebaseApp app = RemoteNotificationController.firebaseApp;
            messaging = app.get(FirebaseMessaging.class);
            projectId = app.getOptions().getProjectId();
        } else {
            messaging = FirebaseMessaging.getInstance();
            projectId = FirebaseApp.getInstance().getOptions().getProjectId();
        }
        messaging.getToken()
                .addOnCompleteListener(new FcmTokenCallback(this, projectId));
    }
}
