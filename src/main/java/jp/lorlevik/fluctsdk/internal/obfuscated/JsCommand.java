/*
 * Turns a command URI into a typed command object: the URI host picks the command type and query
 * parameters carry its arguments. parse returns null for a host that is not a supported type, so
 * callers must check for null. Each subclass keeps the URI and reads its parameter when asked.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.net.Uri;

public abstract class JsCommand {
    public static JsCommand parse(Uri uri) {
        // Host matching is case-insensitive, so a host of playVideo or PLAYVIDEO both give
        // PLAY_VIDEO, and a null host gives null.
        JsCommandType type = JsCommandType.fromName(uri.getHost());
        if (!JsCommandType.isSupported(type)) {
            return null;
        }
        switch (type) {
            case OPEN:
                return new OpenCommand(uri);
            case PLAY_VIDEO:
                return new PlayVideoCommand(uri);
            case ADD_EVENT_LISTENER:
                return new AddEventListenerCommand(uri);
            // isSupported accepts exactly the three types handled above, so this branch is reached
            // only if another supported type is added without a case here.
            default:
                throw new IllegalStateException("Anomaly pattern detected!");
        }
    }

    public static class OpenCommand extends JsCommand {
        private final Uri uri;

        public OpenCommand(Uri uri) {
            this.uri = uri;
        }

        /**
         * Returns null when the URI has no url parameter.
         */
        public String getUrl() {
            return uri.getQueryParameter("url");
        }
    }

    public static class PlayVideoCommand extends JsCommand {
        private final Uri uri;

        public PlayVideoCommand(Uri uri) {
            this.uri = uri;
        }

        public String getUrl() {
            return uri.getQueryParameter("url");
        }
    }

    public static class AddEventListenerCommand extends JsCommand {
        public enum EventType {
            VIEWABLE_CHANGE,
            EXPOSURE_CHANGE,
            READY
        }

        private final Uri uri;

        public AddEventListenerCommand(Uri uri) {
            this.uri = uri;
        }

        /**
         * Matches the event parameter case-insensitively; a missing or unknown value gives null
         * rather than an exception.
         */
        public EventType getEventType() {
            String eventType = uri.getQueryParameter("event");
            if ("viewableChange".equalsIgnoreCase(eventType)) {
                return EventType.VIEWABLE_CHANGE;
            }
            if ("exposureChange".equalsIgnoreCase(eventType)) {
                return EventType.EXPOSURE_CHANGE;
            }
            if ("ready".equalsIgnoreCase(eventType)) {
                return EventType.READY;
            }
            return null;
        }
    }
}
