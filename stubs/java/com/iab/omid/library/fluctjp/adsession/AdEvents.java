/*
 * Stand-in for the IAB Open Measurement SDK for Android (partner build "fluctjp"), an AAR given
 * only to registered partners: activation, HTML and native session contexts, sessions that record
 * their events (start, loaded, impression, finish) for runs and tests to read, and script
 * injection into the ad HTML.
 */
package com.iab.omid.library.fluctjp.adsession;

public final class AdEvents {
    private final AdSession session;
    private boolean loaded;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    /** One AdEvents per session, made before the session finishes. */
    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        if (adSession.adEvents != null) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        adSession.adEvents = new AdEvents(adSession);
        return adSession.adEvents;
    }

    public void loaded() {
        if (!session.started || session.finished) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (loaded) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
        loaded = true;
        session.events.add("loaded");
    }

    /** A video's loaded event carries its VAST properties. */
    public void loaded(com.iab.omid.library.fluctjp.adsession.media.VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        loaded();
    }

    public void impressionOccurred() {
        if (!session.started || session.finished) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (session.configuration.impressionOwner != Owner.NATIVE) {
            throw new IllegalStateException("Impression event is not owned by native");
        }
        session.events.add("impression");
    }
}
