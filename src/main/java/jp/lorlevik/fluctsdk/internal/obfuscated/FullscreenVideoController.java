/*
 * Fronts one fullscreen video ad for a zone and ad unit, on behalf of the host activity and
 * listener. load runs a chain of pre-checks and posts any failure through the dispatcher. It then
 * fetches the advertising ID and only in that callback creates and loads the ad. The controller
 * registers itself as the ad's session listener and forwards events to the app listener. Close,
 * load failure and play failure drop the ad, so the next load or check creates a fresh one. After
 * destroy, every entry point is ignored.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.BrowserDetector;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * Holds at most one FullscreenVideoAd. It is created lazily and dropped after close, load
 * failure or play failure. Session events reach the listener only while not destroyed. The
 * activity is held weakly.
 */
public class FullscreenVideoController implements FullscreenVideoAd.SessionListener {

    private final String zoneId;
    private final String adUnitId;
    private final FullscreenVideoSettings settings;
    private FullscreenVideoListener listener;
    private final AbstractAdRequestFactory endpoint;
    private final List<CreativeExtraParser> parsers;
    /**
     * Package-private and null until one of the get-or-create calls assigns it. getOrCreateSession
     * does not store its result; each caller assigns it here.
     */
    FullscreenVideoAd session;
    private final BrowserDetector browserDetector;
    private final AdIdClient adIdClient;
    private WeakReference<Activity> activityRef;
    /**
     * Once true, public entry points return early, session events are no longer forwarded, and
     * getOrCreateSession throws.
     */
    private boolean destroyed = false;
    private final MainThreadDispatcher dispatcher;

    /**
     * The shared default dispatcher; it creates a new main-looper Handler for every post.
     */
    public static MainThreadDispatcher mainThreadDispatcher = new MainThreadDispatcher() {
        @Override
        public void post2(Runnable runnable) {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(runnable);
        }
    };

    /**
     * Package-private so the AdIdClient can be supplied. The public constructor below creates a
     * new AdIdClient instead.
     */
    FullscreenVideoController(String zoneId, String adUnitId, Activity activity,
                              FullscreenVideoSettings settings, FullscreenVideoListener listener,
                              AbstractAdRequestFactory endpoint, List<CreativeExtraParser> parsers,
                              BrowserDetector browserDetector, MainThreadDispatcher dispatcher, AdIdClient adIdClient) {
        this.zoneId = zoneId;
        this.adUnitId = adUnitId;
        this.settings = settings;
        setListener(listener);
        this.endpoint = endpoint;
        this.parsers = parsers;
        this.browserDetector = browserDetector;
        this.dispatcher = dispatcher;
        this.activityRef = new WeakReference<>(activity);
        this.adIdClient = adIdClient;
    }

    public FullscreenVideoController(String zoneId, String adUnitId, Activity activity,
                            FullscreenVideoSettings settings, FullscreenVideoListener listener,
                            AbstractAdRequestFactory endpoint, List<CreativeExtraParser> parsers,
                            BrowserDetector browserDetector, MainThreadDispatcher dispatcher) {
        this(zoneId, adUnitId, activity, settings, listener, endpoint, parsers, browserDetector, dispatcher, new AdIdClient());
    }

    /**
     * Creates a session as a side effect when none exists. With no live activity, or on a quirky
     * device, it returns false before any session is created.
     */
    public boolean isPlayable() {
        if (destroyed) {
            return false;
        }

        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        if (DeviceQuirks.isAmazonDevice() || DeviceQuirks.isProblematicOppo()) {
            return false;
        }
        session = getOrCreateSession(this.zoneId, this.adUnitId, activity, this.settings);
        return session.isLoaded();
    }

    /**
     * Unlike isPlayable, it keeps using an existing session after the activity is gone and has no
     * device check. The guard only makes sure there is an activity whenever a new session must be
     * built.
     */
    public boolean isShowable() {
        if (destroyed) {
            return false;
        }
        if (session == null && activityRef.get() == null) {
            return false;
        }
        session = getOrCreateSession(this.zoneId, this.adUnitId, activityRef.get(), this.settings);
        return session.isLoaded();
    }

    /**
     * Behaves exactly like isShowable.
     */
    public boolean isRewardable() {
        if (destroyed) {
            return false;
        }
        if (session == null && activityRef.get() == null) {
            return false;
        }

        session = getOrCreateSession(this.zoneId, this.adUnitId, activityRef.get(), this.settings);
        return session.isLoaded();
    }

    /**
     * Failures are posted rather than called directly, so the listener hears about them after play
     * returns. onFailedToPlay also drops the session.
     */
    public void play() {
        if (destroyed) {
            return;
        }

        final Activity activity = activityRef.get();
        if (activity == null) {
            dispatcher.post2(new Runnable() {
                @Override
                public void run() {
                    FullscreenVideoController.this.onFailedToPlay(zoneId, adUnitId, LorlevikErrorCode.ILLEGAL_STATE);
                }
            });
            return;
        }
        if (DeviceQuirks.isAmazonDevice() || DeviceQuirks.isProblematicOppo()) {
            dispatcher.post2(new Runnable() {
                @Override
                public void run() {
                    FullscreenVideoController.this.onFailedToPlay(zoneId, adUnitId, LorlevikErrorCode.ILLEGAL_STATE);
                }
            });
            return;
        }
        this.session = getOrCreateSession(this.zoneId, this.adUnitId, activityRef.get(), this.settings);
        session.show();
    }

    @Override
    public void onClosed(String zoneId, String adUnitId) {
        // The session is dropped before the listener check, so it is cleared even after destroy or
        // with no listener.
        resetSession();

        if (listener == null || destroyed) {
            return;
        }
        listener.onClosed(zoneId, adUnitId);
    }

    @Override
    public void onOpened(String zoneId, String adUnitId) {
        if (listener == null || destroyed) {
            return;
        }
        listener.onOpened(zoneId, adUnitId);
    }

    @Override
    public void onStarted(String zoneId, String adUnitId) {
        if (listener == null || destroyed) {
            return;
        }
        listener.onStarted(zoneId, adUnitId);
    }

    @Override
    public void onShouldReward(String zoneId, String adUnitId) {
        if (listener == null || destroyed) {
            return;
        }
        listener.onShouldReward(zoneId, adUnitId);
    }

    @Override
    public void onFailedToLoad(String zoneId, String adUnitId, LorlevikErrorCode errorCode) {
        resetSession();

        if (listener == null || destroyed) {
            return;
        }
        listener.onFailedToLoad(zoneId, adUnitId, errorCode);
    }

    @Override
    public void onFailedToPlay(String zoneId, String adUnitId, LorlevikErrorCode errorCode) {
        resetSession();

        if (listener == null || destroyed) {
            return;
        }
        listener.onFailedToPlay(zoneId, adUnitId, errorCode);
    }

    @Override
    public void onLoaded(String zoneId, String adUnitId) {
        if (listener == null || destroyed) {
            return;
        }
        listener.onLoaded(zoneId, adUnitId);
    }

    private void resetSession() {
        session = null;
    }

    public void setListener(FullscreenVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Joins the two IDs with a hyphen; for example, "z1" and "u1" give "z1-u1".
     */
    public static String buildKey(String zoneId, String adUnitId) {
        return zoneId + "-" + adUnitId;
    }

    /**
     * Checks run in this order: destroyed, child-directed targeting, activity, device quirks,
     * installed browser. The first that fails posts its own error code, so child-directed
     * targeting reports NO_ADS_FOR_CHILD_USERS even without an activity. A quirky device gets
     * NO_ADS here but ILLEGAL_STATE from play.
     */
    public void load(final LorlevikAdRequestTargeting targeting) {
        if (destroyed) {
            return;
        }

        if (targeting != null && ChildDirectedConfigs.isChildForCOPPAOrGDPR(targeting.getChildDirectedConfigs())) {
            dispatcher.post2(new Runnable() {
                @Override
                public void run() {
                    FullscreenVideoController.this.onFailedToLoad(zoneId, adUnitId, LorlevikErrorCode.NO_ADS_FOR_CHILD_USERS);
                }
            });
            return;
        }

        final Activity activity = activityRef.get();
        if (activity == null) {
            dispatcher.post2(new Runnable() {
                @Override
                public void run() {
                    FullscreenVideoController.this.onFailedToLoad(zoneId, adUnitId, LorlevikErrorCode.ILLEGAL_STATE);
                }
            });
            return;
        }
        if (DeviceQuirks.isAmazonDevice() || DeviceQuirks.isProblematicOppo()) {
            dispatcher.post2(new Runnable() {
                @Override
                public void run() {
                    FullscreenVideoController.this.onFailedToLoad(zoneId, adUnitId, LorlevikErrorCode.NO_ADS);
                }
            });
            return;
        }
        if (!browserDetector.isBrowserInstalled()) {
            this.dispatcher.post2(new Runnable() {
                @Override
                public void run() {
                    FullscreenVideoController.this.onFailedToLoad(zoneId, adUnitId, LorlevikErrorCode.BROWSER_NOT_FOUND);
                }
            });
            return;
        }

        // No session is touched until the advertising ID result arrives. The activity is captured
        // now and used in the callback.
        adIdClient.load(activity.getApplicationContext(), targeting, new AdIdClient.Callback() {
            @Override
            public void onResult(AdIdClient.Result result) {
                applyAdId(result, activity, targeting);
            }
        });

    }

    /**
     * The ID callback can arrive after destroy. Without this check, getOrCreateSession would throw
     * UnsupportedOperationException.
     */
    private void applyAdId(AdIdClient.Result result, Activity activity, LorlevikAdRequestTargeting targeting) {
        if (destroyed) {
            return;
        }
        session = getOrCreateSession(this.zoneId, this.adUnitId, activity, this.settings);
        session.load(targeting, result);
    }

    /**
     * A new ad gets this controller as its listener, plus the given activity, whose application
     * context also supplies the log singletons. The activity must be non-null whenever session is
     * null.
     */
    FullscreenVideoAd getOrCreateSession(String zoneId, String adUnitId,
                                              Activity activity, FullscreenVideoSettings settings) {
        if (destroyed) {
            throw new UnsupportedOperationException("Instance already destroyed");
        }
        FullscreenVideoAd result;
        if (session == null) {
            result = new FullscreenVideoAd(zoneId, adUnitId, settings,
                    LogEventDataProvider.getInstance(activity.getApplicationContext()),
                    LogEventRecorder.getInstance( activity.getApplicationContext()),
                    this.endpoint, this.parsers);
            result.setListener(this);
            result.setActivity(activity);
        } else {
            result = session;
        }
        return result;
    }

    /**
     * A non-null activity replaces the weak reference and also creates a session if none exists.
     * Null only detaches the activity from any existing session.
     */
    public void setActivity(Activity activity) {
        if (destroyed) {
            return;
        }

        if (activity != null) {
            activityRef = new WeakReference<>(activity);
            session = getOrCreateSession(this.zoneId, this.adUnitId, activityRef.get(), this.settings);
            session.setActivity(activity);
        } else {
            activityRef = new WeakReference<>(null);
            if (session != null) {
                session.setActivity((Activity) null);
            }
        }
    }

    /**
     * The order matters: setActivity(null) runs while destroyed is still false, otherwise it would
     * return early. The flag is set last.
     */
    public void destroy() {
        if (null != session) {
            session.destroy();
            session = null;
        }
        setActivity(null);
        setListener(null);
        destroyed = true;
    }

    public interface FullscreenVideoListener {
        void onClosed(String zoneId, String adUnitId);

        void onOpened(String zoneId, String adUnitId);

        void onStarted(String zoneId, String adUnitId);

        void onShouldReward(String zoneId, String adUnitId);

        void onFailedToLoad(String zoneId, String adUnitId, LorlevikErrorCode errorCode);

        void onFailedToPlay(String zoneId, String adUnitId, LorlevikErrorCode errorCode);

        void onLoaded(String zoneId, String adUnitId);
    }

    /**
     * Lets callers choose how failure callbacks are delivered; the default posts to the main
     * thread.
     */
    public interface MainThreadDispatcher {
        void post2(Runnable runnable);
    }
}
