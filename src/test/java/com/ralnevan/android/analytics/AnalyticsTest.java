/*
 * Exercises the analytics heartbeat, buffered game events and the ad custom-event call against an
 * SDK that a game activity initializes in onCreate, with user 5001 logged in. Each test reads what
 * reached AnalyticsServer or SocialApi, counting events by evid. Time is advanced with the main
 * looper's idleFor so long timer intervals pass without real waiting.
 */
package com.ralnevan.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ad.RalnevanAdEventReporter;
import com.ralnevan.android.social.SdkHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AnalyticsServer;
import standin.SocialApi;

/** Analytics with the settings' analytics key, and the ad custom events. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    ActivityController<Activity> game;
    Activity activity;

    @AfterClass
    public static void stopServers() {
        SdkHost.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        // a new process: no heartbeat from an earlier test (whose looper messages are gone)
        HeartbeatManager.instance = null;
        // the game's activity initializes the SDK in its onCreate, then starts
        game = Robolectric.buildActivity(Activity.class).create();
        // initialize runs between create and start, so the SDK then sees the activity's start and
        // resume and Ralnevan.onResume, as it would in a real game.
        activity = SdkHost.initialize(game.get());
        game.start().resume();
        Ralnevan.onResume(activity);
        SdkHost.login("5001");
    }

    static int events(String evid) {
        // The count synchronizes on the events list itself while streaming over it.
        synchronized (AnalyticsServer.events) {
            return (int) AnalyticsServer.events.stream().filter(e -> evid.equals(e.optString("evid"))).count();
        }
    }

    @Test
    public void heartbeatPostsWhileInFrontAndStopsWithout() throws Exception {
        HeartbeatController heartbeat = HeartbeatManager.getInstance().controller;
        // State 1 is the running heartbeat after onResume; the test expects 0 once everything has
        // stopped.
        assertEquals(1, heartbeat.state);
        int before = events("SHB");
        // 31 seconds of looper time fire the pending beat. The sleep and onPause then give the
        // post time to leave, and the newest event must be a PLUS beat for user 5001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Thread.sleep(200);
        Ralnevan.onPause(activity);
        assertTrue(SdkHost.await(() -> events("SHB") > before));
        JSONObject beat = AnalyticsServer.events.get(AnalyticsServer.events.size() - 1);
        assertEquals("PLUS", beat.getString("evcl"));
        assertEquals("5001", beat.getString("uid"));

        // After both the activity and the SDK pause and stop, idling past another interval leaves
        // the state at 0, so no further beat was scheduled.
        game.pause().stop();
        Ralnevan.onStop(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, heartbeat.state);
    }

    @Test
    public void eventsAreCleanedBufferedAndSentInOneBatchWhenFull() throws Exception {
        int batches = AnalyticsServer.batches;
        // A note of 8200 characters makes each event about 8 KB. Three events come to 24600 and
        // stay under 32 KB (32768), while four come to 32800 and cross it, so all four go out in
        // one batch.
        JSONObject params = new JSONObject().put("note", "x".repeat(8200));
        // 4 events pass the buffer's 32 KB, 3 do not
        for (int i = 0; i < 4; i++) {
            // The name lv-up_1! is cleaned to LVUP1: only letters and digits are kept, in upper
            // case.
            EventReporter.report(new GameEvent("lv-up_1!", params, null));
        }
        assertTrue(SdkHost.await(() -> events("LVUP1") == 4));
        assertEquals(batches + 1, AnalyticsServer.batches);
        assertEquals("GAME", AnalyticsServer.events.get(AnalyticsServer.events.size() - 1).getString("evcl"));
    }

    @Test
    public void customAdEventReachesTheServer() throws Exception {
        List<String> seen = new ArrayList<>();
        // The result arrives on a callback, so the list is polled until it is filled; a failure
        // would show up as an "error" entry instead of "sent".
        RalnevanAdEventReporter.sendCustomEvent("stage_clear", new RalnevanAdEventReporter.OnSendCustomEventComplete() {
            public void onSuccess() { seen.add("sent"); }
            public void onError(Error e) { seen.add("error " + e); }
        });
        assertTrue(SdkHost.await(() -> !seen.isEmpty()));
        assertEquals("sent", seen.get(0));
        JSONObject event = SocialApi.customEvents.get(SocialApi.customEvents.size() - 1);
        assertEquals("stage_clear", event.getString("eventId"));
        assertEquals("5001", event.getString("userId"));

    }
}
