/*
 * Tests that LogEventRecorder_InMemory delivers start events through its real sender and logger,
 * with the batching wait cut to 50 ms. The StandInServer and AdServer's static counters record
 * what arrives. AdServer.unavailable = 1 makes one batch be refused. The test then checks that
 * every event reached the server exactly once and that the refusal cost at least one extra POST.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import jp.lorlevik.fluctsdk.eventlogger.EventLogger;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventSender;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.MediaId;
import standin.AdServer;
import standin.StandInServer;

/** Log events go in batches of at most 10 to their endpoint on the stand-in log server; a refused (503) batch is sent again. */
@RunWith(RobolectricTestRunner.class)
public class LogEventRecorderTest {

    @Test
    public void eventsAreBatchedAndARefusedBatchIsSentAgain() throws Exception {
        StandInServer server = StandInServer.start(443);
        AdServer.register(server);
        // Set to 1 for one refused batch. The test expects it to be 0 at the end, so the refusal
        // was actually used up.
        AdServer.unavailable = 1;
        // AdServer.events is static and may hold events from earlier tests, so counts here are
        // taken from this offset.
        int before = AdServer.events.size();
        // The recorder's own sender and logger, with a 50 ms wait in place of its 20 s one.
        LogEventRecorder_InMemory recorder = new LogEventRecorder_InMemory(RuntimeEnvironment.getApplication(),
                new LogWriterImpl(null, null), new LogEventRecorder_InMemory.IDependencies() {
            public LogEventSender<ImmutableLogEvent> newLogEventSender(Context context, LogWriter logcat) {
                return new LogEventSender<>(context, logcat);
            }

            public EventLogger<ImmutableLogEvent> newLogger(long interval, EventLogger.ICallback<ImmutableLogEvent> callback, int size) {
                // The interval passed in is ignored. Only the 50 ms wait and the given batch size
                // reach the logger.
                return new EventLogger<>(50, callback, size);
            }

            public String retrieveEndpoint(URL submitUrl) {
                // The submit URL is used unchanged as the endpoint.
                return submitUrl.toString();
            }
        });
        for (int i = 0; i < 12; i++) {
            // Each event gets a distinct unit, u0 to u11, so lost or duplicated deliveries can be
            // detected below.
            recorder.addEvent(new FullscreenVideoLogEventBuilder(FullscreenVideoLogEventBuilder.EndpointType.REWARDED,
                    FullscreenVideoLogEventBuilder.Event.START).setMediaId(new MediaId("g", "u" + i)).build());
        }
        // Polls for up to about 5 s until all 12 new events have arrived, without failing on
        // timeout.
        for (int i = 0; i < 500 && AdServer.events.size() - before < 12; i++) {
            Thread.sleep(10);
        }
        // Stops the server before the checks so no further requests arrive while they run.
        server.stop();

        Set<String> units = new HashSet<>();
        for (JSONObject event : AdServer.events.subList(before, AdServer.events.size())) {
            assertEquals("START", event.getString("e"));
            units.add(event.getString("U"));
        }
        assertEquals(12, AdServer.events.size() - before);
        // With 12 events received and 12 distinct units, no unit was dropped or recorded twice.
        assertEquals(12, units.size());
        assertEquals(0, AdServer.unavailable);
        int posts = 0;
        for (String request : server.requests) {
            posts += request.equals("POST /sdk/l/rv/") ? 1 : 0;
        }
        // In batches of at most 10, 12 events need at least 2 POSTs, and resending the one refused
        // batch adds a third, so at least 3.
        assertTrue("posts: " + posts, posts >= 3);
    }
}
