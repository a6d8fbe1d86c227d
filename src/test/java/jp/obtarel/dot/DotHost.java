package jp.obtarel.dot;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import com.ralnevan.android.social.SdkHost;

import standin.GameServer;
import standin.PlatformServer;
import standin.PushApi;
import standin.TwitterApi;
import standin.StandInServer;

/** The host's part for Dot's tests: the stand-in servers, a GLES 2 device with an accelerometer, Dot from its launcher intent. */
final class DotHost {
    static StandInServer server;

    /** The one stand-in server of the test JVM (the SDK tests' one), with the game server's routes and this app's consumer key. */
    static synchronized void startServers() throws Exception {
        if (server == null) {
            server = SdkHost.startServers();
            GameServer.register(server);
            PushApi.register();
            PlatformServer.app("product-key", "product-secret");
            TwitterApi.register(server);
            TwitterApi.consumers.put("twitter-key", "twitter-secret");
        }
    }

    static ActivityController<Dot> launch() {
        return start().postCreate(null).resume().visible();
    }

    /** Dot launched by the given intent (a link handed on by the proxy activity). */
    static ActivityController<Dot> launch(Intent intent) {
        return start(intent).postCreate(null).resume().visible();
    }

    /** Dot created and started from its launcher intent; a new process each time (its content providers made; the platform SDK and the content proxy of an earlier launch gone). */
    static ActivityController<Dot> start() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    static ActivityController<Dot> start(Intent intent) {
        jp.obtarel.cproxy.CProxyManager.shutdown();
        com.ralnevan.android.social.SdkHost.resetPlatform();
        // Android makes the manifest's content providers at process start; the test host does not
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        ActivityController<Dot> controller = Robolectric.buildActivity(Dot.class, intent);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return controller.create().start();
    }

    /** Runs the page's commands and waits for the flush that answers with the given text; returns it. */
    static String answer(String commands, String expected) throws InterruptedException {
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions(commands);
        String[] seen = new String[1];
        await(() -> {
            String js = shadowOf(Dot.gameViewController.getWebView()).getLastEvaluatedJavascript();
            seen[0] = js;
            return js != null && js.contains(expected);
        });
        return seen[0];
    }

    /** Runs the page's commands and gathers every flush (short steps, so none is missed) until one holds the given text; returns them. */
    static String answers(String commands, String expected) throws InterruptedException {
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions(commands);
        StringBuilder all = new StringBuilder();
        String last = null;
        for (int i = 0; i < 2000 && !all.toString().contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            String js = shadowOf(Dot.gameViewController.getWebView()).getLastEvaluatedJavascript();
            if (js != null && !js.equals(last)) {
                all.append(js);
                last = js;
            }
            Thread.sleep(5);
        }
        return all.toString();
    }

    /** Runs the main looper (and the engine's frame timer on it) until the condition holds or 10 s pass. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
