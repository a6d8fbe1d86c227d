package com.ralnevan.android.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.activity.SdkConfigHolder;
import app.dialog.SplashHolder;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.jp.JPLoginController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.BankApi;
import standin.PlatformServer;
import standin.SocialApi;
import standin.StandInServer;

/** The host's part for the SDK's tests: the stand-in servers, an activity, initialize and a login. */
public final class SdkHost {
    public static final String APP_ID = "12019103";
    static StandInServer server;

    public static synchronized StandInServer startServers() throws Exception {
        if (server == null) {
            for (int i = 0; server == null; i++) {
                try {
                    server = StandInServer.start(StandInServer.PORT);
                } catch (java.net.BindException e) {
                    // another test run on this machine holds the port for a while
                    if (i == 300) {
                        throw e;
                    }
                    Thread.sleep(1000);
                }
            }
            PlatformServer.install(server);
            SocialApi.install();
            BankApi.install();
            PlatformServer.app(APP_ID, "app-secret");
        }
        return server;
    }

    /** Ralnevan.initialize on a new activity, without the splash. */
    public static Activity initialize() throws Exception {
        return initialize(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Stops the servers (the next test class on this port starts its own). */
    public static synchronized void stopServers() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Ralnevan.initialize from the given activity, as the game calls it from its onCreate. */
    public static Activity initialize(Activity activity) throws Exception {
        startServers();
        // the methods again, in case another test registered its own under the same names
        SocialApi.install();
        BankApi.install();
        Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.SANDBOX, APP_ID, "mbga", APP_ID + ":app-secret", activity, false);
        return activity;
    }

    /** The SDK's debug login as the given user; returns once the session token is stored. */
    public static void login(String userId) throws Exception {
        LoginController.getInstance().setCredentials(userId, "pw");
        if (!await(() -> !SdkConfigHolder.instance.settings.accessToken.isEmpty())) {
            throw new AssertionError("no login");
        }
    }

    /** A new process, with no SDK yet: an earlier SDK's splash timeout must not post into it. */
    public static void resetPlatform() {
        if (LoginController.instance instanceof JPLoginController) {
            SplashHolder splash = ((JPLoginController) LoginController.instance).splashScreen;
            if (splash != null && splash.timer != null) {
                splash.timer.cancel();
            }
        }
        Platform.instance = null;
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
