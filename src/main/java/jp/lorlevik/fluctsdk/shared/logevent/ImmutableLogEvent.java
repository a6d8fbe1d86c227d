/*
 * Snapshot of a log event whose params, name and endpoint are fixed when it is built. The derived
 * forms (JSON, log message, crash check and toString) are delegated to static helpers on LogEvent,
 * which receive this object.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import java.util.HashMap;
import java.util.Map;

public class ImmutableLogEvent implements ILogEvent {
    private final Map<String, Object> params;
    private final String eventName;
    private final String endpoint;

    /**
     * Takes the original's params, name and endpoint once, so later changes to the original are
     * not seen here.
     */
    public ImmutableLogEvent(final ILogEvent original) {
        this(
                original.getParams(),
                original.getEventName(),
                original.getEndpoint()
        );
    }

    public ImmutableLogEvent(
            final Map<String, Object> params,
            final String eventName,
            final String endpoint
    ) {
        // Copies the map, so later puts or removes on the caller's map do not change this event.
        // The copy is shallow, so mutable values are still shared. A null params throws
        // NullPointerException.
        this.params = new HashMap<>(params);
        this.eventName = eventName;
        this.endpoint = endpoint;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public String getJsonString() {
        return LogEvent.getJsonString(this);
    }

    @Override
    public String logMessage() {
        return LogEvent.logMessage(this);
    }

    @Override
    public boolean isCrashEvent() {
        return LogEvent.isCrashEvent(this);
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String toString() {
        return LogEvent.toString(this);
    }
}
