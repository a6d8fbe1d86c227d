/*
 * Stand-in for the IAB Open Measurement SDK for Android (partner build "fluctjp"), an AAR given
 * only to registered partners: activation, HTML and native session contexts, sessions that record
 * their events (start, loaded, impression, finish) for runs and tests to read, and script
 * injection into the ad HTML.
 */
package com.iab.omid.library.fluctjp.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner name and version are required");
        }
        return new Partner(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
