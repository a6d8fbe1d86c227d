/*
 * Logcat-backed LogWriter: each method decorates the tag with the prefix and suffix and passes it
 * to the matching android.util.Log call, and log() dispatches by level to those methods.
 */
package jp.lorlevik.fluctsdk.shared;

import android.util.Log;

/**
 * Writes to logcat; a prefix and a tag suffix, when given, are put around each tag.
 */
public class LogWriterImpl implements LogWriter {
    private final String prefix;
    private final String suffix;

    public LogWriterImpl(String prefix, String suffix) {
        // A null prefix or suffix becomes empty so tag() never inserts the text null; prefix
        // Lorlevik- with tag Ad and no suffix gives Lorlevik-Ad.
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
    }

    private String tag(String tag) {
        return prefix + tag + suffix;
    }

    @Override
    public void verbose(String tag, String message) {
        Log.v(tag(tag), message);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag(tag), message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag(tag), message);
    }

    @Override
    public void warn(String tag, Throwable t) {
        // The throwable is logged with no message text.
        Log.w(tag(tag), t);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag(tag), message);
    }

    @Override
    public void log(LogLevel level, String tag, String message) {
        // VERBOSE and any level without its own case take the default branch.
        switch (level) {
            case ERROR:
                error(tag, message);
                break;
            case WARN:
                warn(tag, message);
                break;
            case DEBUG:
                debug(tag, message);
                break;
            default:
                verbose(tag, message);
        }
    }
}
