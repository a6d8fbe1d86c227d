/*
 * Tests push handling: token registration and upload per user, delivery of an FCM message by
 * building MessageListenerService with a MESSAGING_EVENT intent, and the push-enabled setting
 * through PlatformProxy. setUp starts the servers, registers PushApi, and clears its tokens and
 * the controller listener so no earlier test's state carries over; tearDown resets the platform.
 * The two message tests differ only in whether an activity is present, which decides between a
 * system notification and the app listener.
 */
package com.ralnevan.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.activity.ActivityHolder;
import app.support.HashUtil;

import com.google.firebase.provider.FirebaseInitProvider;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.social.SdkHost;
import com.ralnevan.android.social.common.RemoteNotification;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.platform.PlatformSuccessCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.PushApi;
import standin.SocialApi;

/** Push: token registration, messages in the background and in front, and the push setting. */
@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationControllerTest {

    @Before
    public void setUp() throws Exception {
        SdkHost.startServers();
        PushApi.register();
        PushApi.tokens.clear();
        RemoteNotificationController.listener = null;
    }

    @After
    public void tearDown() {
        SdkHost.resetPlatform();
    }

    /** FCM starts the app's messaging service with a message. */
    private static void deliver(String message, String collapseKey, String extras) {
        // The extras match what the service reads from a data message: the message text, the
        // collapse key and a JSON extras string.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m-1")
                .putExtra("message", message).putExtra("collapseKey", collapseKey).putExtra("extras", extras);
        // startCommand after create hands the intent to the service the way the OS would.
        Robolectric.buildService(MessageListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registrationUploadsTheTokenAndAgainAfterLogin() throws Exception {
        // Android makes the manifest's content providers at process start; the test host does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Activity game = SdkHost.initialize();
        // Registration asks for POST_NOTIFICATIONS with request code 9999, and FCM then stores a
        // token under dm_registration. Nothing is uploaded yet because no user is logged in.
        Ralnevan.registerForRemoteNotification();

        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(9999, asked.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        assertTrue(SdkHost.await(() -> !game.getSharedPreferences("com.google.android.c2dm", 0).getString("dm_registration", "").isEmpty()));
        assertTrue(PushApi.tokens.isEmpty());

        // Logging in 1001 uploads the stored token together with the SHA-1 hex of the device id,
        // the package name and the FCM project id.
        SdkHost.login("1001");
        assertTrue(SdkHost.await(() -> PushApi.tokens.containsKey("1001")));
        JSONObject token = PushApi.tokens.get("1001").values().iterator().next();
        assertEquals(game.getSharedPreferences("com.google.android.c2dm", 0).getString("dm_registration", ""), token.getString("value"));
        assertEquals(HashUtil.sha1Hex(Platform.getInstance().deviceId), token.getString("deviceIdentifier"));
        assertEquals(game.getPackageName(), token.getString("bundleIdentifier"));
        assertEquals("a12019103-lite", token.getString("fcmProjectId"));
    }

    @Test
    public void messageWithNoActivityBecomesANotificationThatOpensTheGame() throws Exception {
        ActivityHolder.instance = null; // FCM started the process; the game has not run
        deliver("hello", "news", "{\"page\":\"event\"}");

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Posting happens asynchronously; the collapse key news becomes the notification's tag,
        // with id 1.
        assertTrue(SdkHost.await(() -> shadowOf(manager).getNotification("news", 1) != null));
        Notification notification = shadowOf(manager).getNotification("news", 1);
        // The channel id is the package name, and the title is the app's label because the message
        // supplies only body text.
        assertEquals(context.getPackageName(), notification.getChannelId());
        assertEquals("hello", shadowOf(notification).getContentText());
        assertEquals(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()), shadowOf(notification).getContentTitle());

        // Tapping opens jp.obtarel.dot.Dot directly, and the message and its extras are carried on
        // so the game can read them when it starts.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("jp.obtarel.dot.Dot", tap.getComponent().getClassName());
        assertEquals("hello", tap.getStringExtra("message"));
        assertEquals("event", new JSONObject(tap.getStringExtra("extras")).getString("page"));
    }

    @Test
    public void messageWithAnActivityInFrontGoesToTheListener() throws Exception {
        SdkHost.initialize();
        List<String> received = new ArrayList<>();
        // With an activity from initialize in front, the message goes to this listener and no
        // notification is posted.
        RemoteNotification.setListener((context, intent) -> received.add(intent.getStringExtra("message")));
        deliver("hello", "news", "{}");

        assertTrue(SdkHost.await(() -> !received.isEmpty()));
        assertEquals(List.of("hello"), received);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void pushSettingChangesIsReportedBackAndReachesTheServer() throws Exception {
        SdkHost.initialize();
        SdkHost.login("1001");
        List<Object> answers = new ArrayList<>();
        // onSuccess() answers a set and onSuccess(boolean) answers a get, so answers alternates
        // between "set" and the current flag.
        PlatformSuccessCallback callback = new PlatformSuccessCallback() {
            @Override public void onSuccess() { answers.add("set"); }
            @Override public void onSuccess(boolean enabled) { answers.add(enabled); }
        };

        // Each call is awaited before the next one, which keeps answers in call order; after the
        // first call, the server's flag for 1001 must already read false.
        jp.obtarel.platform.PlatformProxy.setRemoteNotificationsEnabled(false, callback);
        assertTrue(SdkHost.await(() -> answers.size() == 1));
        assertFalse(SocialApi.pushEnabled.get("1001"));
        jp.obtarel.platform.PlatformProxy.getRemoteNotificationsEnabled(callback);
        assertTrue(SdkHost.await(() -> answers.size() == 2));
        jp.obtarel.platform.PlatformProxy.setRemoteNotificationsEnabled(true, callback);
        assertTrue(SdkHost.await(() -> answers.size() == 3));
        jp.obtarel.platform.PlatformProxy.getRemoteNotificationsEnabled(callback);
        assertTrue(SdkHost.await(() -> answers.size() == 4));
        assertEquals(List.of("set", false, "set", true), answers);
    }
}
