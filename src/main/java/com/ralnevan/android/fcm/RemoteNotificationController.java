/*
 * Static helpers for remote push notifications: they persist switches and second-project settings
 * in the "com.google.android.c2dm" shared preferences, register the device token with the server,
 * and build and post status-bar notifications. An incoming message reaches onMessageReceived,
 * which posts a MessageDispatcher to the main looper. displayStatusBarNotification either gives
 * icon loading to NotificationImageLoader on a background thread or calls showNotification
 * directly. showNotification rebuilds the payload with extractPayloadFromIntent and hands the
 * finished notification to postNotification. The static listener, client and firebaseApp fields
 * are shared by all callers and set from outside.
 */
package com.ralnevan.android.fcm;

import app.activity.ActivityHolder;
import app.activity.SdkConfigHolder;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import fcm.FcmTokenFetcher;
import fcm.MessageDispatcher;
import fcm.NotificationImageLoader;
import fcm.TokenUpdateCallback;
import fcm.TokenUpdateRequest;

import com.google.firebase.FirebaseApp;
import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.RequestClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.ApiProvider;
import app.support.HashUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationController {

    /**
     * Chooses the notification_largeicon layout and the locale date format in showNotification;
     * STYLE_NORMAL is the style extractPayloadFromIntent uses when the payload carries none.
     */
    public static final String STYLE_LARGEICON = "largeIcon";
    public static final String STYLE_NORMAL = "normal";

    /**
     * Posted together with the collapse key as tag, so a new notification with the same collapse
     * key replaces the one already shown, while different keys stay side by side.
     */
    public static final int RECEIVER_NOTIFICATION_ID = 1;
    public static FirebaseApp firebaseApp;

    public static RemoteNotification.RemoteNotificationListener listener;
    /**
     * When set, it receives tweakNotification for every notification just before it is posted.
     */
    public static RemoteNotification.RemoteNotificationClient client;

    public static void setListener(RemoteNotification.RemoteNotificationListener listener) {
        RemoteNotificationController.listener = listener;
    }

    public static void setRemoteNotificationClient(RemoteNotification.RemoteNotificationClient client) {
        RemoteNotificationController.client = client;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so
     * isUseRemoteNotification sees true right after this returns.
     */
    public static void useRemoteNotification(final Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit();
        editor.putBoolean("use_remotenotification", true);
        editor.apply();
    }

    /**
     * Returns false until useRemoteNotification has been called on this device.
     */
    public static boolean isUseRemoteNotification(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("use_remotenotification", false);
    }

    /**
     * The flag and the three values are written in one edit, so they are stored together; the
     * getters below return null for any value never stored.
     */
    public static void useSecondProject(final Context context, final String applicationId, final String projectId, final String apiKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit();
        editor.putBoolean("use_second_project", true);
        editor.putString("second_application_id", applicationId);
        editor.putString("second_project_id", projectId);
        editor.putString("second_api_key", apiKey);
        editor.apply();
    }

    public static boolean isUseSecondProject(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("use_second_project", false);
    }

    public static String getSecondApplicationId(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        return sharedPreferences.getString("second_application_id", null);
    }

    public static String getSecondProjectId(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        return sharedPreferences.getString("second_project_id", null);
    }

    public static String getSecondApiKey(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        return sharedPreferences.getString("second_api_key", null);
    }

    /**
     * Returns at once; the token fetch runs on the executor's thread, so callers such as
     * onNewToken are not blocked.
     */
    public static void updateDeviceRegistrationTokenAsync(final Context context) {
        // Creates a new single-thread executor on every call; it shuts down once the fetch has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new FcmTokenFetcher(context));
        executor.shutdown();
    }

    /**
     * The token is saved under "dm_registration" before any check, so it is kept even when the
     * server update is skipped. After that, each missing precondition logs a warning and returns
     * without a request: SDK config, then a non-empty consumer secret, then the Platform instance.
     * Failures while building the request are only logged; the caller gets no result.
     */
    public static void updateDeviceToken(final Context context, final String deviceToken, final String projectId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit();
        editor.putString("dm_registration", deviceToken);
        editor.apply();
        final TokenUpdateRequest tokenCallback = new TokenUpdateRequest();
        final SdkConfigHolder sdkConfigHolder = SdkConfigHolder.instance;
        if (sdkConfigHolder == null) {
            Log.w("RemoteNotificationController", "RalnevanSDK is not initialized yet, skip update device token.");
            return;
        }
        final String clientSecret = sdkConfigHolder.settings.consumerSecret;
        // The secret is only checked for presence here; it is not part of the request.
        if (TextUtils.isEmpty(clientSecret)) {
            Log.w("RemoteNotificationController", "The credentials is not valid.");
            return;
        }

        if (Platform.getInstance() == null) {
            Log.w("RemoteNotificationController", "RalnevanSDK is not initialized yet, skip update device token.");
            return;
        }
        final String rawDeviceIdentifier = Platform.getInstance().deviceId;
        // The raw device id is passed through HashUtil.sha1Hex before it goes into the request.
        final String deviceIdentifier = HashUtil.sha1Hex(rawDeviceIdentifier);
        final String value = deviceToken;
        // Uses the current activity's package, or the context's package when no activity is shown.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        final String bundleIdentifier = activity != null ? activity.getComponentName().getPackageName() : context.getPackageName();

        try {
            // Throws SDKException when the SDK is not initialized; the outer catch logs it as
            // RALNEVAN_NOT_INITIALIZED.
            final RequestClient requestClient = ApiProvider.createClient();

            final JSONObject params = new JSONObject();
            params.put("appId", "@app");
            params.put("userId", "@me");
            final JSONObject token = new JSONObject();
            // A JSON error on a token field is caught here, so the request is still sent with
            // whatever fields were put before the failure.
            try {
                token.put("value", value);
                token.put("deviceIdentifier", deviceIdentifier);
                token.put("bundleIdentifier", bundleIdentifier);
                token.put("type", "FCM");
                token.put("fcmProjectId", projectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("token", token);

            // The server's answer goes to TokenUpdateCallback, which wraps a fresh
            // TokenUpdateRequest.
            requestClient.callMethod("remotenotification.updateToken", params, new TokenUpdateCallback(tokenCallback));
        }
        catch (final JSONException e) {
            com.ralnevan.android.Error ralnevanError = new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST);
            Log.e("RemoteNotificationController", ralnevanError.toString());
        }
        catch (final SDKException e) {
            com.ralnevan.android.Error ralnevanError = new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
            Log.e("RemoteNotificationController", ralnevanError.toString());
        }
    }

    /**
     * Acts only on API 33 (TIRAMISU) and above, where POST_NOTIFICATIONS is a runtime permission.
     * It asks only when the permission is not granted and no rationale is due; when a rationale is
     * due, no request is made. The answer reaches the activity's onRequestPermissionsResult with
     * request code 9999.
     */
    public static void checkPostNotificationPermission(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(activity.getApplicationContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                if(!activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 9999);
                }
            }
        }
    }

    /**
     * May be called from any thread, such as the messaging service's thread; it returns before the
     * payload is handled.
     */
    public static void onMessageReceived(Context context, Bundle payload) {
        long thisThreadId = Thread.currentThread().getId();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // MessageDispatcher is posted to the main looper so the payload is handled on the UI thread,
        // whatever thread received it.
        mainHandler.post(new MessageDispatcher(context, payload));
    }

    /**
     * Expects the intent to carry extras. An iconUrl of "" counts as no icon. With an icon,
     * loading runs on a new single-thread executor; without one, showNotification runs on the
     * calling thread with a null bitmap.
     */
    public static void displayStatusBarNotification(Context context, Intent intent) {
        long thisThreadId = Thread.currentThread().getId();
        Bundle bundle = intent.getExtras();
        String iconUrl = bundle.getString(MessageListenerService.ICON_URL);
        if(iconUrl != null && iconUrl.length() <= 0) iconUrl = null;
        if (iconUrl != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new NotificationImageLoader(iconUrl, context, intent));
            executor.shutdown();
        }
        else
            showNotification(context, intent, null);
    }

    /**
     * Builds and posts the notification for one intent. The title is the application label, or ""
     * if the lookup throws. Nothing is posted when neither the "rn_icon" nor the "icon" drawable
     * exists. A custom RemoteViews layout is used only when its resources exist and the payload
     * asks for it.
     */
    public static void showNotification(Context context, Intent intent, Bitmap bitmap) {
        CharSequence applicationName = "";
        try {
            ApplicationInfo applicationInfo = null;
            // The getApplicationInfo overload taking ApplicationInfoFlags exists only from API 33,
            // hence the branch.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            }
            else {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.ApplicationInfoFlags.of(0));
            }
            if (applicationInfo != null) {
                applicationName = context.getPackageManager().getApplicationLabel(applicationInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RemoteNotificationPayload payload = RemoteNotificationController.extractPayloadFromIntent(intent);
        String displayMessage = payload.getMessage();
        String contentMessage = payload.getMessage();
        // getIdentifier returns 0 for a missing resource, which is how the fallback to "icon" and
        // the check below detect absence.
        int smallIconId = context.getResources().getIdentifier("rn_icon", "drawable", context.getPackageName());
        if(smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        }
        if(smallIconId > 0) {
            // Tapping opens the app's launch activity with the message and the extras, which are
            // turned back into a JSON string, e.g. map {a="1"} becomes {"a":"1"}.
            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            startIntent.putExtra(MessageListenerService.MESSAGE, payload.getMessage());
            Map<String, String> extras = payload.getExtras();
            try {
                JSONObject jsonObject = new JSONObject();
                for (String key : extras.keySet()) {
                    jsonObject.put(key, extras.get(key));
                }
                startIntent.putExtra(MessageListenerService.EXTRAS, jsonObject.toString());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            PendingIntent contentIntent = null;
            // From API 31 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
            // there. The request code comes from the current time cast to int, so notifications
            // posted in different milliseconds get separate PendingIntents instead of updating one
            // another.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), startIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // All four view ids must exist in the app's resources for the custom layout to be
            // used; any that is missing yields 0.
            int largeImageId = context.getResources().getIdentifier("notification_image", "id", context.getPackageName());
            int titleId = context.getResources().getIdentifier("notification_title", "id", context.getPackageName());
            int messageId = context.getResources().getIdentifier("notification_text", "id", context.getPackageName());
            int timeId = context.getResources().getIdentifier("notification_time", "id", context.getPackageName());
            int notificationLayoutId = 0;
            String dateStr = "";
            // The largeIcon style uses the locale's default short date-and-time format; every
            // other style shows only the time in US format, e.g. "3:07 PM".
            if (STYLE_LARGEICON.equals(payload.getStyle())) {
                notificationLayoutId = context.getResources().getIdentifier("notification_largeicon", "layout", context.getPackageName());
                java.text.DateFormat dateFormat = java.text.DateFormat.getInstance();
                Date date = new Date();
                dateStr = dateFormat.format(date);
            } else {
                notificationLayoutId = context.getResources().getIdentifier("notification_normal", "layout", context.getPackageName());
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
                Date now = new Date(System.currentTimeMillis());
                dateStr = sdf.format(now);
            }

            // The channel id is the package name, the same id postNotification uses when it
            // creates the channel.
            Notification.Builder nBuilder = new Notification.Builder(context, context.getPackageName());
            nBuilder.setContentTitle(applicationName)
                    .setContentText(contentMessage)
                    .setTicker(displayMessage)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(smallIconId);
            Notification notification = nBuilder.build();

            // Falls back to the plain builder notification unless the layout and all four view ids
            // resolve and either iconUrl is non-empty or the style is largeIcon. Example: style
            // "normal" with iconUrl "" posts the plain notification; style "normal" with an
            // iconUrl and all resources present uses notification_normal.
            if(notificationLayoutId <= 0 || largeImageId <= 0 || titleId <= 0 || messageId <= 0 || timeId <= 0 || !((payload.getIconUrl() != null && payload.getIconUrl().length() > 0) || STYLE_LARGEICON.equals(payload.getStyle()))) {
                postNotification(context, notification, payload.getCollapseKey(), intent);
            }
            else {
                RemoteViews contentView = new RemoteViews(context.getPackageName(), notificationLayoutId);
                contentView.setTextViewText(titleId, applicationName);
                contentView.setTextViewText(messageId, contentMessage);
                contentView.setTextViewText(timeId, dateStr);
                // Clearing defaults drops the default sound, vibration and lights, and contentView
                // replaces the standard layout built above.
                notification.defaults = 0;
                notification.contentView = contentView;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // With no icon URL (only possible for the largeIcon style here) the small icon
                // fills the image view; with a URL the loaded bitmap is shown, or the small icon
                // if loading gave none.
                if (payload.getIconUrl() == null || payload.getIconUrl().length() == 0) {
                    contentView.setImageViewResource(largeImageId, smallIconId);
                    postNotification(context, notification, payload.getCollapseKey(), intent);
                }
                else {
                    if (bitmap != null) {
                        contentView.setImageViewBitmap(largeImageId, bitmap);
                    }
                    else {
                        contentView.setImageViewResource(largeImageId, smallIconId);
                    }
                    postNotification(context, notification, payload.getCollapseKey(), intent);
                }
            }
        }
    }

    /**
     * The client hook runs first, so it can change the notification before it is posted. The
     * channel is created on every post; for a channel that already exists,
     * createNotificationChannel only refreshes its name. notify uses the collapse key as tag, so
     * equal keys replace each other.
     */
    public static void postNotification(Context context, Notification notification, String collapseKey, Intent intent) {
        if (client != null) {
            client.tweakNotification(notification, context, intent);
        }
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        String applicationName = context.getApplicationInfo().loadLabel(packageManager).toString();
        NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), applicationName,  NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(notificationChannel);
        mNotificationManager.notify(collapseKey, RECEIVER_NOTIFICATION_ID, notification);
    }

    /**
     * Rebuilds a payload from intent extras, replacing missing values with defaults: "" for
     * message, sound, collapse key and icon URL, "normal" for style, "{}" for extras. The extras
     * JSON is flattened to strings with optString, e.g. {"a":1,"b":"x"} gives {a="1", b="x"}.
     * Malformed JSON is printed and gives an empty map.
     */
    public static RemoteNotificationPayload extractPayloadFromIntent(Intent intent) {
        RemoteNotificationPayload payload = null;
        Iterator it;
        Bundle bundle = intent.getExtras();
        String message = bundle.getString(MessageListenerService.MESSAGE);
        if(message == null) message = "";
        String style = bundle.getString(MessageListenerService.STYLE);
        if(style == null) style = STYLE_NORMAL;
        String sound = bundle.getString(MessageListenerService.SOUND);
        if(sound == null) sound = "";
        String iconUrl;
        String collapseKey = bundle.getString(MessageListenerService.COLLAPSE_KEY);
        if(collapseKey == null) collapseKey = "";
        iconUrl = bundle.getString(MessageListenerService.ICON_URL);
        if(iconUrl == null) iconUrl = "";
        String extras = bundle.getString(MessageListenerService.EXTRAS);
        if(extras == null) extras = "{}";

        Map<String, String> extraMap = new HashMap<String, String>();
        payload = new RemoteNotificationPayload(message);
        payload.setStyle(style);
        payload.setCollapseKey(collapseKey);
        payload.setIconUrl(iconUrl);
        payload.setSound(sound);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extras);
            it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                extraMap.put(key, jsonObject.optString(key));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        payload.setExtras(extraMap);
        return payload;
    }
}
