/*
 * Static pass-throughs to android.util.Log: each method hands its tag, message and optional
 * throwable unchanged to the Log call of the same level, with no filtering or formatting added.
 * The long names (error, warn, info, debug, verbose) and the one-letter names give identical
 * output, so callers can use either.
 */
package com.ralnevan.android.utils;

import android.util.Log;

/**
 * The SDK's log calls, over android.util.Log, in the long and the short names.
 */
public final class Logger {

    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void warn(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void info(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void debug(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void verbose(String tag, String msg, Throwable t) { Log.v(tag, msg, t); }

    /**
     * Short aliases: e matches error, w matches warn, i matches info, d matches debug and v
     * matches verbose, each with and without a Throwable.
     */
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void w(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void i(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void d(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    public static void v(String tag, String msg) { Log.v(tag, msg); }
    public static void v(String tag, String msg, Throwable t) { Log.v(tag, msg, t); }
}
