/*
 * Common read view of a log event: its parameters, name and endpoint, and the text forms derived
 * from them.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import java.util.Map;

public interface ILogEvent {
    Map<String, Object> getParams();

    String getEventName();

    String getJsonString();

    String logMessage();

    boolean isCrashEvent();

    String getEndpoint();

    String toString();
}
