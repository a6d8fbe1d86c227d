/*
 * Stand-in for the IAB Open Measurement SDK for Android (partner build "fluctjp"), an AAR given
 * only to registered partners: activation, HTML and native session contexts, sessions that record
 * their events (start, loaded, impression, finish) for runs and tests to read, and script
 * injection into the ad HTML.
 */
package com.iab.omid.library.fluctjp.adsession.media;

import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.Owner;

/** Media events of a video session, recorded in the session's events. */
public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    /** Only for a session whose media events are owned by native code. */
    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession.configuration.mediaEventsOwner != Owner.NATIVE) {
            throw new IllegalStateException("Media events are not owned by native");
        }
        return new MediaEvents(adSession);
    }

    private void record(String event) {
        session.events.add(event);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        record("start " + duration + " " + mediaPlayerVolume);
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void skipped() {
        record("skipped");
    }

    public void volumeChange(float mediaPlayerVolume) {
        record("volumeChange " + mediaPlayerVolume);
    }

    public void playerStateChange(PlayerState playerState) {
        record("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        record("adUserInteraction " + interactionType);
    }
}
