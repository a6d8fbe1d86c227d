package jp.lorlevik.fluctsdk.shared.logevent;

import android.os.SystemClock;

/**
 * Measures the time between one log event and the next (the `lcy` value).
 */
public class LatencyManager {
    private static final LatencyManager INSTANCE = new LatencyManager();

    private Long last;

    public static LatencyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Milliseconds since the previous call, null on the first.
     */
    public synchronized Long next() {
        long now = SystemClock.elapsedRealtime();
        Long latency = last == null ? null : now - last;
        last = now;
        return latency;
    }
}
