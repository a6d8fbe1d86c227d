/*
 * Holds a built log event's parameter map, name and endpoint. Its static helpers take any
 * ILogEvent, so the same JSON, log-text, crash-check and toString logic serves any implementation.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventKey;

/**
 * One log event: its payload (keys of LogEventKey) and the log endpoint it is posted to.
 */
public class LogEvent implements ILogEvent {
    /**
     * The map is kept as the same object passed in, so later changes to it show in this event.
     */
    private final Map<String, Object> params;
    private final String eventName;
    private final String endpoint;

    public LogEvent(Map<String, Object> params, String eventName, String endpoint) {
        this.params = params;
        this.eventName = eventName;
        this.endpoint = endpoint;
    }

    public ImmutableLogEvent copyAsImmutable() {
        return new ImmutableLogEvent(this);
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
        return getJsonString(this);
    }

    @Override
    public String logMessage() {
        return logMessage(this);
    }

    @Override
    public boolean isCrashEvent() {
        return isCrashEvent(this);
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String toString() {
        return toString(this);
    }

    public static String getJsonString(ILogEvent event) {
        // Serialises the whole parameter map as one JSON object.
        return new JSONObject(event.getParams()).toString();
    }

    public static String logMessage(ILogEvent event) {
        // A missing group or unit id prints as null, and the error part is added only when an
        // error code is present, giving text such as event: NOFILL, G: g1, U: u1, error: 5.
        Object errorCode = event.getParams().get(LogEventKey.ERROR_CODE.value);
        return String.format(Locale.ROOT, "event: %s, G: %s, U: %s%s", event.getEventName(),
                event.getParams().get(LogEventKey.GROUP_ID.value), event.getParams().get(LogEventKey.UNIT_ID.value),
                errorCode == null ? "" : ", error: " + errorCode);
    }

    public static boolean isCrashEvent(ILogEvent event) {
        // The check uses the event name alone, so any event named CRASH counts, whichever builder
        // made it.
        return "CRASH".equals(event.getEventName());
    }

    public static String toString(ILogEvent event) {
        return "LogEvent(" + event.getEventName() + " -> " + event.getEndpoint() + ")";
    }
}
