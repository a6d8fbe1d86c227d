/*
 * Stand-in for the IAB Open Measurement SDK for Android (partner build "fluctjp"), an AAR given
 * only to registered partners: activation, HTML and native session contexts, sessions that record
 * their events (start, loaded, impression, finish) for runs and tests to read, and script
 * injection into the ad HTML.
 */
package com.iab.omid.library.fluctjp.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    /** Every session made in this process, oldest first. */
    public static final List<AdSession> sessions = new ArrayList<>();

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /** What the session was told, in order: "registerAdView", "start", "loaded", "impression", "finish", "error: ...". */
    public final List<String> events = new ArrayList<>();
    View adView;
    AdEvents adEvents;
    boolean started;
    boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!com.iab.omid.library.fluctjp.Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("configuration and context are required");
        }
        AdSession session = new AdSession(configuration, context);
        synchronized (sessions) {
            sessions.add(session);
        }
        return session;
    }

    public void registerAdView(View adView) {
        if (finished) {
            return;
        }
        this.adView = adView;
        events.add("registerAdView");
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished) {
            events.add("friendlyObstruction " + purpose);
        }
    }

    public View getAdView() {
        return adView;
    }

    public void start() {
        if (started || finished) {
            return;
        }
        started = true;
        events.add("start");
    }

    public void error(ErrorType errorType, String message) {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        events.add("error: " + errorType + " " + message);
    }

    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        events.add("finish");
    }
}
