// Stand-in for the AMoAd SDK's internal Logger (used by its GIF decoder and view): writes to logcat.
package com.amoad;

import android.util.Log;

final class Logger {
    static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    static void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
