/*
 * Pairs a Long key with a Timestamp; Ad keeps it as its timing.
 */
package com.elvovia.ad.internal.ad;

public final class Expiry {

    public final Long key;
    public final Timestamp timestamp;

    public Expiry(Long key, Timestamp timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }
}
