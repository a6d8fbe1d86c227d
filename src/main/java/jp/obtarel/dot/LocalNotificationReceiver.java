/*
 * Schedules, shows and removes local notifications by integer id. callLocalNotification sets a
 * wake-up alarm whose broadcast reaches onReceive, which builds the notification and a tap intent
 * back to Dot. cancelLocalNotification undoes both, and fromOnCreate and fromOnNewIntent clear the
 * shown notification when Dot is opened from it. Every path keeps the stored set of pending ids in
 * step: ids are added on scheduling and removed on firing or cancelling, so the remove-all path
 * can cancel each alarm still pending.
 */
package jp.obtarel.dot;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications the page schedules: an alarm per id fires this receiver, which shows the
 * notification on the channel local_notification_channel_<id> (or _99 when the app has no such
 * channel); tapping it opens Dot. Scheduled ids are kept in the preferences "local_notification"
 * so that all of them can be removed.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String PREFS = "local_notification";
    /**
     * Key of the id in both the alarm intent and Dot's launch intent; fromOnNewIntent treats its
     * presence as the sign of a notification launch.
     */
    private static final String EXTRA_ID = "localNotificationId";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String packageName = context.getPackageName();
        // Looks up a string resource named after the id, so id 3 needs
        // local_notification_channel_3. getIdentifier answers 0 when there is none, and the
        // channel then falls back to 99, whose string gives the channel name.
        int channelRes = context.getResources().getIdentifier("local_notification_channel_" + id, "string", packageName);
        String channelId = channelRes != 0 ? "local_notification_channel_" + id : "local_notification_channel_99";
        if (channelRes == 0) {
            channelRes = context.getResources().getIdentifier(channelId, "string", packageName);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates it, so the channel can be made on
        // every delivery instead of once.
        manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelRes), NotificationManager.IMPORTANCE_DEFAULT));

        Intent launch = new Intent(context, Dot.class);
        launch.putExtra(EXTRA_ID, id);
        launch.putExtra("message", intent.getStringExtra("message"));
        // The id and message extras travel on to Dot, where fromOnNewIntent reads the id back.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The tap intent uses the id as request code, so each id has its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. Auto-cancel removes the notification when it
        // is tapped.
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setNumber(intent.getIntExtra("badgeNumber", 0))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Notifying with the same id replaces a notification of that id that is still shown.
        manager.notify(id, notification);
        // The set returned by getStringSet must not be changed in place, so each update works on a
        // copy and writes it back. The fired id is no longer pending.
        Set<String> ids = new HashSet<String>(scheduledIds(context));
        ids.remove(String.valueOf(id));
        prefs(context).edit().putStringSet("ids", ids).commit();
    }

    /**
     * time is the delay in seconds. isRemoveNotify replaces a notification of the same id that is
     * shown; isRemoveAllNotify first removes every scheduled and shown one.
     */
    public static void callLocalNotification(Dot appController, long time, int id, String text, String title, String message,
                                             int badgeNumber, boolean isRemoveNotify, boolean isRemoveAllNotify) {
        // Iterates over a copy because cancelLocalNotification rewrites the stored set on each
        // step. cancelAll then also clears shown notifications that have no stored id.
        if (isRemoveAllNotify) {
            for (String scheduled : new HashSet<String>(scheduledIds(appController))) {
                // Ids are stored as decimal strings, so parseInt turns them back into ints.
                cancelLocalNotification(appController, Integer.parseInt(scheduled));
            }
            ((NotificationManager) appController.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } else if (isRemoveNotify) {
            ((NotificationManager) appController.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
        Intent intent = new Intent(appController, LocalNotificationReceiver.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra("text", text);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("badgeNumber", badgeNumber);
        AlarmManager alarmManager = (AlarmManager) appController.getSystemService(Context.ALARM_SERVICE);
        // time is in seconds, so 60 fires 60000 ms from now, and RTC_WAKEUP wakes the device.
        // Setting a pending intent that matches an existing alarm for this id replaces that alarm
        // instead of adding a second one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent(appController, id, intent));
        Set<String> ids = new HashSet<String>(scheduledIds(appController));
        ids.add(String.valueOf(id));
        prefs(appController).edit().putStringSet("ids", ids).commit();
    }

    public static void cancelLocalNotification(Dot appController, int id) {
        AlarmManager alarmManager = (AlarmManager) appController.getSystemService(Context.ALARM_SERVICE);
        // Pending-intent matching ignores extras, so a bare intent for this receiver, with the id
        // as request code, finds the alarm's pending intent.
        alarmManager.cancel(pendingIntent(appController, id, new Intent(appController, LocalNotificationReceiver.class)));
        ((NotificationManager) appController.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        Set<String> ids = new HashSet<String>(scheduledIds(appController));
        ids.remove(String.valueOf(id));
        prefs(appController).edit().putStringSet("ids", ids).commit();
    }

    /** True when Dot was opened from a local notification; the notification is then removed. */
    public static boolean fromOnCreate(Dot appController) {
        return fromOnNewIntent(appController, appController.getIntent());
    }

    public static boolean fromOnNewIntent(Dot appController, Intent intent) {
        // Only intents built by onReceive carry the extra, so a normal launch or a null intent
        // answers false.
        if (intent == null || !intent.hasExtra(EXTRA_ID)) {
            return false;
        }
        ((NotificationManager) appController.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra(EXTRA_ID, 0));
        return true;
    }

    private static PendingIntent pendingIntent(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> scheduledIds(Context context) {
        return prefs(context).getStringSet("ids", new HashSet<String>());
    }
}
