/*
 * Stand-in for the IAB Open Measurement SDK for Android (partner build "fluctjp"), an AAR given
 * only to registered partners: activation, HTML and native session contexts, sessions that record
 * their events (start, loaded, impression, finish) for runs and tests to read, and script
 * injection into the ad HTML.
 */
package com.iab.omid.library.fluctjp;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.5.0-fluctjp";
    }
}
