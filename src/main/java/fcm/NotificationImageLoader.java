/*
 * Downloads the image at a URL, decodes it into a Bitmap and shows the notification carried by the
 * intent together with that image. Any exception is caught and logged under the URL, and then no
 * notification is shown. This covers a bad URL, a failed connection and an error thrown by
 * showNotification itself.
 */
package fcm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralnevan.android.fcm.RemoteNotificationController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NotificationImageLoader implements Runnable {
    public final String url;
    public final Context context;
    public final Intent intent;

    public NotificationImageLoader(String url, Context context, Intent intent) {
        this.url = url;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap;
            // decodeStream returns null when the bytes are not an image, and that null is passed
            // to showNotification as it is.
            bitmap = BitmapFactory.decodeStream(inputStream);

            Thread.currentThread().getId();
            RemoteNotificationController.showNotification(context, intent, bitmap);
            inputStream.close();
        } catch (Exception e) {
            Log.e("RemoteNotificationController", "Image URL is malformed: " + this.url);
            Log.e("RemoteNotificationController", e.toString());
        }
    }
}
