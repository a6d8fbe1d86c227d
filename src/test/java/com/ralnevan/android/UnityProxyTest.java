/*
 * Drives the SDK the way a Unity host would, calling only UnityProxy's static entry points against
 * the servers SdkHost starts. It checks that each call shows up in Ralnevan's state or listeners.
 * The steps depend on their order: initialize must finish before a platform listener is added, the
 * login dialog is set up before splash completes, and the push token reaches PushApi only after a
 * login.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.social.SdkHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PushApi;

/** The Unity host's part: initialize, the login dialog, splash complete and push registration through UnityProxy. */
@RunWith(RobolectricTestRunner.class)
public class UnityProxyTest {

    @Test
    public void unityHostStartsTheSdkThroughTheProxy() throws Exception {
        SdkHost.startServers();
        PushApi.register();
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // a new process, with no SDK yet (set after the looper has run what an earlier test left)
        SdkHost.resetPlatform();
        UnityProxy.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.SANDBOX, SdkHost.APP_ID, "mbga", SdkHost.APP_ID + ":app-secret", unity);
        // Initialization finishes asynchronously, so the check polls isInitialized through
        // SdkHost.await instead of reading it once.
        assertTrue(SdkHost.await(Ralnevan::isInitialized));

        final List<String> events = new ArrayList<>();
        Ralnevan.addPlatformListener(unity, new Ralnevan.PlatformListener() {
            public void onLoginComplete(String userId) { events.add("login " + userId); }
            public void onLoginCancel() { }
            public void onLoginError(Error error) { }
            public void onLoginRequired() { }
            public void onSplashComplete() { events.add("splash"); }
        });
        UnityProxy.setupLoginDialog();
        // The cast relies on the JP setup giving a JPLoginController; a non-null loginDialog shows
        // that setupLoginDialog built the dialog.
        JPLoginController controller = (JPLoginController) LoginController.getInstance();
        assertFalse(controller.loginDialog == null);
        UnityProxy.onSplashComplete();
        // The listener hears onSplashComplete before the call returns, since events is read at
        // once with no await.
        assertEquals("splash", events.get(0));

        UnityProxy.registerForRemoteNotification(false, "1234567890", "dot-project", "api-key");
        // The FCM token is first stored under dm_registration in the c2dm preferences; PushApi
        // gets it only once a login supplies a user id to file it under, here 2001.
        assertTrue(SdkHost.await(() -> !unity.getSharedPreferences("com.google.android.c2dm", 0).getString("dm_registration", "").isEmpty()));
        SdkHost.login("2001");
        assertTrue(SdkHost.await(() -> PushApi.tokens.containsKey("2001")));
    }
}
