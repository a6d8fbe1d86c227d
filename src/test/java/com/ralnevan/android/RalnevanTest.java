/*
 * Exercises the SDK's start and its lifecycle forwarding through the public Ralnevan API under
 * Robolectric. Each test gets a reset platform and a fresh local server that knows the game key
 * and secret. HostActivity forwards every lifecycle callback, and the tests drive it with activity
 * controllers, polling the main looper with await for asynchronous requests. The checks cover the
 * server settings and the launch session check, a repeated initialize, the front-activity events,
 * and a logout made before the SDK starts.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import app.billing.BillingManager;
import app.dialog.ServerSettings;

import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.social.SdkHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;
import standin.StandInServer;

/** The platform SDK's start and the activity lifecycle forwarding, through Ralnevan's public API. */
@RunWith(RobolectricTestRunner.class)
public class RalnevanTest {

    /** A game activity that starts the SDK and forwards its lifecycle, as the SDK asks of a host. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The guard lets a second HostActivity, as in the lifecycle test, reuse the running
            // SDK rather than run into the twice-initialized error.
            if (!Ralnevan.isInitialized()) {
                Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.SANDBOX, "12019103", "mbga", "game-key:game-secret", this);
            }
            Ralnevan.onCreate(this);
        }

        @Override protected void onStart() { super.onStart(); Ralnevan.onStart(this); }
        @Override protected void onResume() { super.onResume(); Ralnevan.onResume(this); }
        @Override protected void onPause() { super.onPause(); Ralnevan.onPause(this); }
        @Override protected void onStop() { super.onStop(); Ralnevan.onStop(this); }
        @Override protected void onRestart() { super.onRestart(); Ralnevan.onRestart(this); }
        @Override protected void onDestroy() { super.onDestroy(); Ralnevan.onDestroy(this); }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Reset comes before the server starts, so no SDK state from an earlier test carries over;
        // the key and secret registered here match the pair passed to initialize.
        SdkHost.resetPlatform();
        server = StandInServer.start(StandInServer.PORT);
        PlatformServer.install(server);
        PlatformServer.app("game-key", "game-secret");
    }

    @After
    public void tearDown() {
        server.stop();
        SdkHost.resetPlatform();
    }

    /**
     * Same polling as the billing tests but half as long: up to 200 rounds of 25 ms, about five
     * seconds.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void initializeInstallsTheSettingsAndChecksTheSession() throws Exception {
        Activity game = Robolectric.buildActivity(HostActivity.class).setup().get();

        assertTrue(Ralnevan.isInitialized());
        // The sandbox JP settings point at the local server on port 18443; the launch check
        // request is sent asynchronously, hence the wait.
        ServerSettings settings = (ServerSettings) ServerConfig.getInstance();
        assertEquals("localhost:18443", settings.hostName);
        assertEquals("https://localhost:18443", settings.baseUrl);
        await(() -> server.saw("/_sdk_chk_initialize?on_launch=1"));

        // A second call only logs an error under the Ralnevan tag and leaves the SDK initialized.
        Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.SANDBOX, "12019103", "mbga", "game-key:game-secret", game);
        assertTrue(Ralnevan.isInitialized());
        assertTrue(ShadowLog.getLogsForTag("Ralnevan").stream().anyMatch(l -> l.msg.contains("cannot call Ralnevan.initialize() twice")));
    }

    @Test
    public void lifecycleMovesTheFrontActivity() throws Exception {
        ActivityController<HostActivity> first = Robolectric.buildActivity(HostActivity.class).setup();
        List<String> events = new ArrayList<>();
        // The listener is added after the first activity has resumed, so that first appearance is
        // not recorded.
        ActivityStorage.getInstance().addListener(new ActivityStorage.NoOpActivityListener() {
            @Override public void onFrontActivityChanged(Activity a) { events.add("front " + (a == first.get() ? "first" : "second")); }
            @Override public void onHideAll(Activity a) { events.add("hidden"); }
        });

        // Trace: pausing first logs hidden, resuming second logs front second, and stopping first
        // adds nothing; pausing second logs hidden, resuming first logs front first, and stopping
        // and destroying second adds nothing; the final pause logs hidden, giving five events.
        first.pause();
        ActivityController<HostActivity> second = Robolectric.buildActivity(HostActivity.class).setup();
        first.stop();
        // the BillingBase hooks: billing connected on the switch, the login dialog moved to the resumed activity
        assertTrue(BillingManager.getInstance().billingClient != null);
        assertEquals(second.get(), ((JPLoginController) LoginController.getInstance()).loginDialog.getOwnerActivity());

        second.pause();
        first.restart().resume();
        second.stop().destroy();
        // With first resumed again and second destroyed, the SDK reports the root activity as not
        // paused.
        assertFalse(Ralnevan.isRootActivityPaused());

        first.pause().stop();
        assertEquals(List.of("hidden", "front second", "hidden", "front first", "hidden"), events);
    }

    @Test
    public void logoutBeforeInitializeIsCancelled() {
        // No initialize has run since setUp's reset, and onCancel is called before the call
        // returns, which is why the assertion needs no wait.
        List<String> result = new ArrayList<>();
        Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { result.add("success"); }
            public void onCancel() { result.add("cancel"); }
        });
        assertEquals(List.of("cancel"), result);
    }
}
