/*
 * Drives Dot's page-to-native bridge the way the page would. Each test passes newline-separated
 * command{json} lines to dispatchNativeFunctions, then reads the JavaScript evaluated in the game
 * web view for callCallback(n, ...) answers, mostly through DotHost.answer. setUp starts the
 * shared servers once and launches a fresh Dot before each test; some tests then move that Dot
 * through pause, stop or new intents. Other effects are read directly: Robolectric shadows for
 * alarms, notifications, clipboard, started activities and dialogs, and static records such as
 * Crittercism.breadcrumbs, Adjust.packageQueue and TwitterApi.tweets. Commands that answer nothing
 * are often followed by isNetworkEnable with a callback, so there is a flush to wait on.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.adjust.sdk.Adjust;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.fcm.MessageListenerService;
import com.crittercism.app.Crittercism;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import standin.GameServer;
import standin.TwitterApi;
import standin.WebSocketEcho;

/** The page-to-native bridge: the test is the page, calling dispatchNativeFunctions and reading what is flushed back. */
@RunWith(RobolectricTestRunner.class)
public class DotBridgeTest {
    /**
     * Kept so a test can move this same Dot through pause, stop, restart or newIntent.
     */
    private ActivityController<Dot> controller;
    private Dot dot;

    @Before
    public void setUp() throws Exception {
        // Only the first call in the JVM starts the servers; later calls find DotHost.server set
        // and reuse it.
        DotHost.startServers();
        // Each launch shuts the content proxy down, resets the platform SDK and builds Dot from
        // its launcher intent, then runs it up to visible.
        controller = DotHost.launch();
        dot = controller.get();
    }

    @Test
    public void remoteNotificationsReachThePage() throws Exception {
        // a message while the game is in front: FCM starts the messaging service, the SDK's listener hands it to Dot
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "hello").putExtra("extras", "{\"page\":\"event\"}");
        // startCommand hands the intent to the messaging service. The message reaches Dot later,
        // so the test waits for getRemoteNotificationInfo to be set before the page asks for it.
        Robolectric.buildService(MessageListenerService.class, message).create().startCommand(0, 1);
        assertTrue(DotHost.await(() -> dot.getRemoteNotificationInfo() != null));
        // The page reads the stored notification back with status notrunning and the message's
        // extras JSON as sent.
        assertTrue(DotHost.answer("getRemoteNotificationLog{\"callback\":8}", "callCallback(8,").contains("callCallback(8, {\"status\":\"notrunning\", \"extras\":{\"page\":\"event\"}})"));

        // a tapped notification: the proxy activity passes its extras on to the game's launch intent, delivered to Dot
        Intent tap = new Intent().putExtra("message", "again").putExtra("extras", "{\"page\":\"gift\"}").putExtra("FromNotification", 1);
        // Calling create alone is enough: the proxy has already started the game's activity by
        // then, and shadowOf(proxy).getNextStartedActivity yields that intent.
        RalnevanProxyActivity proxy = Robolectric.buildActivity(RalnevanProxyActivity.class, tap).create().get();
        // The intent goes to the running Dot as a new intent instead of building a second
        // activity.
        controller.newIntent(shadowOf(proxy).getNextStartedActivity());
        // The extras now come from the tapped notification's intent, page gift, replacing the
        // earlier event.
        assertTrue(DotHost.answer("getRemoteNotificationLog{\"callback\":9}", "callCallback(9,").contains("callCallback(9, {\"status\":\"notrunning\", \"extras\":{\"page\":\"gift\"}})"));
    }

    @Test
    public void aMessageWhileStoppedReadsBackground() throws Exception {
        // Dot is stopped before the message arrives; this is the only difference from the test
        // above, and it turns the status from notrunning into background.
        controller.pause().stop();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "later").putExtra("extras", "{\"page\":\"mail\"}");
        Robolectric.buildService(MessageListenerService.class, message).create().startCommand(0, 1);
        // Dot is brought back to the front before the page asks, so the answer can be flushed to
        // its web view.
        controller.restart().resume();
        assertTrue(DotHost.answer("getRemoteNotificationLog{\"callback\":10}", "callCallback(10,").contains("callCallback(10, {\"status\":\"background\", \"extras\":{\"page\":\"mail\"}})"));
    }

    @Test
    public void twoCommandsAnswerInOrderAndUnknownGoesToTheEngine() throws Exception {
        // Three commands go in one dispatch, and the wait is for clientInfo's callback 1. playBgm
        // has no callback and is not answered by the bridge.
        String js = DotHost.answer("isNetworkEnable{\"callback\":2}\nclientInfo{\"callback\":1}\nplayBgm{\"file\":\"a\"}", "callCallback(1,");
        // isNetworkEnable was sent first, so its answer must come before clientInfo's in the
        // flushed script. Passing js as the message prints the whole flush when the check fails.
        assertTrue(js, js.indexOf("callCallback(2, { \"isConnected\":true})") < js.indexOf("callCallback(1, {"));
        assertTrue(js.contains("\"verName\":\"6.4.0\""));
        // Commands the bridge does not handle go on to the engine, which records engine:<name>
        // breadcrumbs. That happens later, hence await.
        assertTrue(DotHost.await(() -> Crittercism.breadcrumbs.contains("engine:playBgm")));
    }

    @Test
    public void deviceUtilities() throws Exception {
        // The answer maps each package name asked about to whether it is installed: Dot's own
        // package is true and the unknown one false.
        String js = DotHost.answer("checkInstalled{\"packageName1\":\"" + dot.getPackageName()
                + "\",\"packageName2\":\"com.example.none\",\"callback\":3}", "callCallback(3,");
        assertTrue(js, js.contains("\"" + dot.getPackageName() + "\":true, \"com.example.none\":false"));

        // Set and get go in one dispatch, and the getter reads back the false just stored.
        js = DotHost.answer("setHardwareAccelerationSetting{\"isEnabled\":false}\ngetHardwareAccelerationSetting{\"callback\":4}", "callCallback(4,");
        assertTrue(js, js.contains("\"isEnabled\":false"));
        // The setting only takes effect at the next launch: a freshly launched Dot's window lacks
        // FLAG_HARDWARE_ACCELERATED.
        assertEquals(0, DotHost.launch().get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The setter answers nothing, so isNetworkEnable supplies a callback to wait for before
        // relaunching.
        DotHost.answer("setHardwareAccelerationSetting{\"isEnabled\":true}\nisNetworkEnable{\"callback\":4}", "callCallback(4,");
        dot = DotHost.launch().get();
        assertTrue((dot.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);

        // Clipboard, external URL and a confirmed exit are sent, with isNetworkEnable last so the
        // test waits until all three have run.
        DotHost.answer("setPasteboard{\"text\":\"hello\"}\nopenExternalURL{\"url\":\"https://example.com/\"}\nexitApplication{\"doConfirm\":true}\nisNetworkEnable{\"callback\":6}", "callCallback(6,");
        assertEquals("hello", ((ClipboardManager) dot.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // openExternalURL starts an activity whose data is the URL as given.
        Intent view = shadowOf(dot).getNextStartedActivity();
        assertEquals("https://example.com/", view.getDataString());
        // doConfirm true makes the exit ask first, in a dialog titled Exit, instead of leaving at
        // once.
        assertEquals("Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void localNotificationIsScheduledShownAndCancelled() throws Exception {
        // time 60 schedules the alarm 60 seconds ahead; id 7 becomes the notification's id.
        DotHost.answer("callLocalNotification{\"text\":\"Stamina is full\",\"title\":\"Dot\",\"message\":\"m\",\"badgeNumber\":1,\"id\":7,\"time\":60,"
                + "\"isRemoveNotify\":false,\"isRemoveAllNotify\":false}\nisNetworkEnable{\"callback\":1}", "callCallback(1,");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dot.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Sixty seconds from dispatch is 60000 ms, and checking for more than 50000 ms leaves 10 s
        // for the time the waits took.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
        // The alarm is not fired by the clock here. Instead the test runs
        // LocalNotificationReceiver on the PendingIntent's saved intent, as the alarm would.
        new LocalNotificationReceiver().onReceive(dot, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) dot.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        // The notification's title is the command's title and its text is the command's text
        // field.
        assertEquals("Dot", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", shown.extras.getString(Notification.EXTRA_TEXT));

        // Cancelling by the same id 7 removes the shown notification.
        DotHost.answer("cancelLocalNotification{\"id\":7}\nisNetworkEnable{\"callback\":2}", "callCallback(2,");
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void persistentCookiesSurviveARestart() throws Exception {
        // The game server's base address, under which the page's cookies are stored.
        String server = "https://localhost:18443/dff";
        // persistent_uid is expected to be saved and restored, while other, without the
        // persistent_ prefix, is expected to be lost.
        CookieManager.getInstance().setCookie(server, "persistent_uid=u42; path=/");
        CookieManager.getInstance().setCookie(server, "other=x; path=/");
        DotHost.answer("syncPersistentCookie{}\nisNetworkEnable{\"callback\":1}", "callCallback(1,");
        // Cookies are kept in the cookies preferences, keyed by cookie name, with the cookie's
        // value.
        assertEquals("u42", dot.getSharedPreferences("cookies", Context.MODE_PRIVATE).getString("persistent_uid", null));

        // Wiping the cookie jar and relaunching shows that the launch restores cookies from the
        // preferences.
        CookieManager.getInstance().removeAllCookie();
        DotHost.launch();
        String cookies = CookieManager.getInstance().getCookie(server);
        assertTrue(cookies, cookies.contains("persistent_uid=u42"));
        assertFalse(cookies.contains("other=x"));
    }

    @Test
    public void contentDownloadReportsProgressAndCompletion() throws Exception {
        // the files are on the game server only, not on the device
        File served = Files.createTempDirectory("static").toFile();
        // These files live only in the server's static folder, so precaching has to fetch them.
        new File(served, "Content").mkdirs();
        byte[] b = new byte[200];
        java.util.Arrays.fill(b, (byte) 'b');
        // a.bin is 300 zero bytes and b.bin is 200 b bytes, giving 500 bytes in all.
        Files.write(new File(served, "Content/a.bin").toPath(), new byte[300]);
        Files.write(new File(served, "Content/b.bin").toPath(), b);
        GameServer.staticFolder = served;

        // Callback 10 receives progress and callback 11 the completion, then both files are
        // precached.
        DotWebViewClient.sharedDotWebViewClient.dispatchNativeFunctions("progressDownloadInit{\"callback\":10}\nregisterProgressDownload{\"callback\":11}"
                + "\nmultiPrecache{\"files\":[\"Content/a.bin\",\"Content/b.bin\"]}");
        // Progress arrives in several flushes, but only the last evaluated script is visible, so
        // each new one is collected until callback 11 reports null.
        StringBuilder seen = new StringBuilder();
        assertTrue(DotHost.await(() -> {
            String js = shadowOf(Dot.gameViewController.getWebView()).getLastEvaluatedJavascript();
            // The same last script is read on many polls, so it is appended only once.
            if (js != null && seen.indexOf(js) < 0) {
                seen.append(js);
            }
            return seen.indexOf("callCallback(11, null)") >= 0;
        }));
        // One progress report shows 300 of 500 bytes: a.bin (300) done and b.bin (200) still to
        // come.
        assertTrue(seen.toString(), seen.indexOf("callCallback(10, {\"total_size\":500, \"downloaded_size\":300})") >= 0);
        assertTrue(DotHost.server.saw("/dff/static/Content/b.bin"));
        // The cached copy of b.bin holds exactly the bytes served; getCachedFilePath maps the
        // content path to its cache file.
        assertArrayEquals(b, Files.readAllBytes(new File(DotWebViewClient.getCachedFilePath("/Content/b.bin")).toPath()));

        // A file the server lacks ends the download with the failure text in the completion
        // callback 13.
        assertTrue(DotHost.answer("progressDownloadInit{\"callback\":12}\nregisterProgressDownload{\"callback\":13}"
                + "\nmultiPrecache{\"files\":[\"Content/none.bin\"]}", "callCallback(13,")
                .contains("multi_precache failed::Download failed"));
    }

    @Test
    public void playVideoAnswersForMissingAndCachedFiles() throws Exception {
        // An unknown video name is answered with fileNotExist instead of playing.
        assertTrue(DotHost.answer("playVideo{\"file\":\"nothing\",\"callback\":20}", "callCallback(20,")
                .contains("callCallback(20, {\"fileNotExist\":true})"));

        // The page's name op is expected under cproxy/Content/lang/video with the .m4v extension,
        // inside the cache directory.
        File video = new File(dot.getCacheDir(), "cproxy/Content/lang/video/op.m4v");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[16]);
        // Registers a 200 ms duration for this path, so the shadow MediaPlayer has media info when
        // playVideo opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200, 0));
        // A video that exists answers callback 21 with an empty object.
        assertTrue(DotHost.answer("playVideo{\"file\":\"op\",\"volume\":0.5,\"callback\":21}", "callCallback(21,")
                .contains("callCallback(21, {})"));
    }

    @Test
    public void webSocketOpensSendsAndCloses() throws Exception {
        // try-with-resources closes the echo server even when an assertion fails.
        try (WebSocketEcho echo = WebSocketEcho.start()) {
            // The open is reported as event open with the socket's id, under the open command's
            // callback 30.
            assertTrue(DotHost.answer("websocket{\"command\":\"open\",\"id\":\"s1\",\"url\":\"ws://127.0.0.1:" + echo.port
                    + "\",\"callback\":30}", "\"event\":\"open\"").contains("callCallback(30, {\"id\":\"s1\",\"event\":\"open\"})"));
            // Sending hi over socket s1 comes back from the echo server as a message event with
            // data echo:hi.
            assertTrue(DotHost.answer("websocket{\"command\":\"send\",\"id\":\"s1\",\"message\":\"hi\"}", "echo:hi")
                    .contains("\"event\":\"message\",\"data\":\"echo:hi\""));
            // The close sends no callback of its own; the closed event still arrives through the
            // open's callback 30.
            assertTrue(DotHost.answer("websocket{\"command\":\"close\",\"id\":\"s1\"}", "\"event\":\"closed\"").contains("callCallback(30,"));
        }
    }

    @Test
    public void shakeReachesThePage() throws Exception {
        // The setter answers nothing, so callback 9 is the flush to wait on before reading the
        // listener's state.
        DotHost.answer("setShakeListenerIsEnable{\"isEnable\":true}\nisNetworkEnable{\"callback\":9}", "callCallback(9,");
        MotionSensorBridge bridge = MotionSensorBridge.getInstance();
        assertTrue(bridge.isEnable());
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Two accelerometer readings of opposite sign on x, +5 then -5, are expected to count as a
        // shake.
        bridge.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {5, 0, 0}).build());
        // The short sleep puts real time between the two readings.
        Thread.sleep(5);
        bridge.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-5, 0, 0}).build());
        // The shake is reported by loading a URL that names androidShakeBegan, not by an evaluated
        // script.
        assertTrue(shadowOf(Dot.gameViewController.getWebView()).getLastLoadedUrl().contains("androidShakeBegan"));
        // Turned off again so the enabled state reached through getInstance does not carry into
        // later tests.
        bridge.setIsEnable(false);
    }

    @Test
    public void aLinkFromAnotherAppHandsItsQueryToThePage() throws Exception {
        // The getquery extra carries the JSON that the page should receive.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ralnevan-jp-12019103://open")).putExtra("getquery", "{\"campaign\":\"spring\"}");
        RalnevanProxyActivity proxy = Robolectric.buildActivity(RalnevanProxyActivity.class, link).create().get();
        // Dot is launched with the intent the proxy activity started, as the other app's link
        // would launch it.
        DotHost.launch(shadowOf(proxy).getNextStartedActivity());
        // The query comes back to the page as a JSON object, not as a string.
        assertTrue(DotHost.answer("getUrlSchemeLog{\"callback\":5}", "callCallback(5,").contains("callCallback(5, {\"query\":{\"campaign\":\"spring\"}})"));
    }

    @Test
    public void twitterSignInTweetAndToken() throws Exception {
        // An empty expected text makes answer return at the first evaluated script; the real wait
        // is for the sign-in activity below.
        DotHost.answer("clearTwitterAccessToken{}\nstoreTwitterAccessToken{\"callback\":40}", "");
        // storeTwitterAccessToken opens the sign-in address as a started activity.
        assertTrue(DotHost.await(() -> shadowOf(dot).peekNextStartedActivity() != null));
        String signIn = shadowOf(dot).getNextStartedActivity().getDataString();
        // the user signs in in the browser, which is sent on to the app's callback address
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(signIn + "&screen_name=dotplayer").openConnection();
        // Redirects are not followed, so the Location header holds the callback address.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // the browser hands the redirect to the app that takes its address, as a new activity in the browser's task
        Intent redirect = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE)
                .putExtra(android.provider.Browser.EXTRA_APPLICATION_ID, "com.android.browser");
        // Resolving the callback address shows which activity takes it, and the assertion requires
        // that to be Dot.
        redirect.setComponent(dot.getPackageManager().resolveActivity(redirect, 0).activityInfo.getComponentName());
        assertEquals(Dot.class.getName(), redirect.getComponent().getClassName());
        ActivityController<Dot> browserTask = Robolectric.buildActivity(Dot.class, redirect);
        // In the browser's task this Dot is not the task root.
        shadowOf(browserTask.get()).setIsTaskRoot(false);
        // Such a Dot finishes itself at once. The sign-in still completes in the first Dot, as
        // callback 40 shows next.
        assertTrue(browserTask.create().get().isFinishing());
        // getTwitterScreenName only drives a flush; the wait is for callback 40 from the earlier
        // store to report success.
        assertTrue(DotHost.answer("getTwitterScreenName{\"callback\":41}", "callCallback(40,").contains("callCallback(40, {\"success\":true})"));
        assertTrue(DotHost.answer("getTwitterScreenName{\"callback\":41}", "callCallback(41,").contains("\"name\":\"dotplayer\""));

        // The post first opens a confirmation dialog, and its positive button sends the tweet.
        DotHost.answer("postToSocialService{\"service\":\"twitter\",\"text\":\"hello\",\"url\":\"https://x\",\"imageURL\":\"\",\"callback\":42}", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(DotHost.answer("isNetworkEnable{\"callback\":43}", "callCallback(42,").contains("callCallback(42, {\"done\":true})"));
        // The tweet is recorded as screen name, colon, text and URL.
        assertTrue(TwitterApi.tweets.contains("dotplayer: hello https://x"));

        // After the token is cleared, hasTwitterAccessToken answers false.
        assertTrue(DotHost.answer("clearTwitterAccessToken{}\nhasTwitterAccessToken{\"callback\":44}", "callCallback(44,").contains("{\"hasToken\":false}"));
    }

    @Test
    public void adjustDiagnosticsAndEngineCommands() throws Exception {
        // Tracking is started first; the purchase event then queues a package naming the event
        // token, revenue and currency.
        DotHost.answer("startAdTracking{\"callback\":4}\nadjustTrackEvent{\"eventToken\":\"ev1\",\"isPurchaseEvent\":\"true\",\"revenue\":\"1.5\",\"currency\":\"JPY\"}", "callCallback(4,");
        assertTrue(Adjust.packageQueue.toString(), Adjust.packageQueue.contains("event:ev1:1.5 JPY"));

        String js = DotHost.answer("setRemoteDebugLog{}\ngetLogcat{\"callback\":5}", "callCallback(5,");
        // Parses the JSON object that starts at the first brace after callCallback(5,.
        org.json.JSONObject logcat = new org.json.JSONObject(js.substring(js.indexOf('{', js.indexOf("callCallback(5,"))));
        // result must be true exactly when a value is present, so either outcome of reading the
        // log passes.
        assertEquals(logcat.has("value"), logcat.getBoolean("result"));

        // Neither command has a callback, so the empty expected text returns at the first flush.
        DotHost.answer("setIsEnableTouchEvent{\"isEnable\":false}\nprocessAnimation{\"stream\":[]}", "");
        // Both commands are forwarded to the engine, which records each one as a breadcrumb.
        assertTrue(DotHost.await(() -> Crittercism.breadcrumbs.contains("engine:processAnimation")
                && Crittercism.breadcrumbs.contains("engine:setIsEnableTouchEvent")));
    }
}
