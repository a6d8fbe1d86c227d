package com.elvovia.ad.internal.ad;

/**
 * Point in time held as a count of milliseconds.
 */
public final class Timestamp {
    public final long millis;

    public Timestamp(long millis) {
        this.millis = millis;
    }
}
