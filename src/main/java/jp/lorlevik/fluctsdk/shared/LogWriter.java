/*
 * Logging contract with four levels, plus a mapping from WebView console message levels, so page
 * console output can go through the same writer.
 */
package jp.lorlevik.fluctsdk.shared;

import android.webkit.ConsoleMessage;

/**
 * Where the SDK writes its log lines.
 */
public interface LogWriter {
    enum LogLevel {
        VERBOSE, DEBUG, WARN, ERROR;

        /**
         * ERROR, WARNING and DEBUG map to their counterparts; LOG, TIP and any other console level
         * fall through to VERBOSE.
         */
        public static LogLevel convertFromConsoleMessage(ConsoleMessage.MessageLevel level) {
            switch (level) {
                case ERROR:
                    return ERROR;
                case WARNING:
                    return WARN;
                case DEBUG:
                    return DEBUG;
                default:
                    return VERBOSE;
            }
        }
    }

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void warn(String tag, String message);

    void warn(String tag, Throwable t);

    void error(String tag, String message);

    void log(LogLevel level, String tag, String message);
}
