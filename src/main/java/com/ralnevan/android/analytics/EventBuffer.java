/*
 * Collects serialized events into one string and hands the whole batch to the PipesSender. flush
 * and drain lock this object, as does EventSendTask while appending.
 */
package com.ralnevan.android.analytics;

public final class EventBuffer {
    public final PipesSender sender;

    public final StringBuffer buffer;

    public EventBuffer(PipesSender sender) {
        this.buffer = new StringBuffer();
        this.sender = sender;
    }

    public final synchronized void flush() {
        if (this.buffer.length() > 0) {
            // drain empties the buffer in the same lock, so each event goes into exactly one
            // batch.
            this.sender.enqueue(drain());
        }
    }

    public final synchronized String drain() {
        String events = this.buffer.toString();
        this.buffer.setLength(0);
        return events;
    }
}
