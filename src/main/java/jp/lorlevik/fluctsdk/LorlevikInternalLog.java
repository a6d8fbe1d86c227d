/*
 * Writes debug lines to the Android log under prefixed tags, formatting only when arguments are
 * given and splitting long texts over several lines.
 */
package jp.lorlevik.fluctsdk;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's debug log.
 */
public class LorlevikInternalLog {
    private static final String PREFIX = "[LorlevikSDK] ";
    private static final int CHUNK = 4000;

    public static void d(String tag, String format, Object... args) {
        // With no arguments the format is logged as is, so a lone '%' cannot make String.format
        // throw; Locale.ROOT keeps numbers independent of the device language.
        Log.d(PREFIX + tag, args.length == 0 ? format : String.format(Locale.ROOT, format, args));
    }

    /**
     * Logs a long text in chunks that fit one log line each.
     */
    public static void dLarge(String tag, String message) {
        if (message == null) {
            return;
        }
        // A 9000-character message logs three lines (0–3999, 4000–7999, 8000–8999); an empty
        // message logs nothing.
        for (int i = 0; i < message.length(); i += CHUNK) {
            Log.d(PREFIX + tag, message.substring(i, Math.min(message.length(), i + CHUNK)));
        }
    }

    public static void w(String tag, Throwable t) {
        Log.w(PREFIX + tag, t);
    }
}
