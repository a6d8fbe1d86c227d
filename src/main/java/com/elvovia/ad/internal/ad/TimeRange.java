package com.elvovia.ad.internal.ad;

/**
 * A start and an end value; the code does not check that start is not after end.
 */
public final class TimeRange {
    public final long start;
    public final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
