/*
 * Background step of reporting. It applies each of the reporter's filters to the event JSON,
 * appends the result as a CRLF-terminated line to the shared buffer, and flushes the buffer to the
 * sender once it holds 32768 or more characters.
 */
package com.ralnevan.android.analytics;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public final class EventSendTask implements Runnable {
    public final EventReporter reporter;
    public final JSONObject event;

    public EventSendTask(EventReporter reporter, JSONObject event) {
        this.reporter = reporter;
        this.event = event;
    }

    @Override
    public final void run() {
        try {
            // Filters change the event in place, so later filters see earlier changes; for
            // example, evid "S-H b" becomes "SHb" and then "SHB".
            for (EventFilter filter : (ArrayList<EventFilter>) this.reporter.filters) {
                filter.filter(this.event);
            }
            String payload = this.event.toString();
            if (this.reporter.buffer != null) {
                EventBuffer buffer = this.reporter.buffer;
                // Appending under the buffer's lock keeps flush or drain on another thread from
                // taking a half-added line.
                synchronized (buffer) {
                    buffer.buffer.append(payload).append("\r\n");
                    // send once the buffered events reach 32 KB
                    if (buffer.buffer.length() >= 32768) {
                        buffer.flush();
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a JSONException from a filter, is logged and that event is
            // dropped.
            Log.e("EventReporter", "Exception sending event:", e);
        }
    }
}
