/*
 * Runs a waterfall of rewarded fullscreen video adapters for one app and ad spot. load builds one
 * adapter per creative, sorts them by priority and asks them to load one at a time, moving to the
 * next each time the current one fails. The adapters report back through the StateListener
 * callbacks, and a callback is acted on only when it comes from the adapter at adapterIndex and
 * LoadState matches its step, so late callbacks from abandoned adapters are dropped. The callbacks
 * move the state from NOT_LOADED through LOADING, LOADED and PLAY and back to NOT_LOADED,
 * recording each step as a log event and forwarding it to the FullscreenVideoListener; an activity
 * must be set before load and play.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LatencyManager;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

public class FullscreenVideoLoader implements RewardedVideoWrapper.StateListener {
    /**
     * Every event built by newEventBuilder is tagged with this rewarded endpoint type.
     */
    private static final FullscreenVideoLogEventBuilder.EndpointType endpointType = FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

    private final String appId;
    private final String adSpotId;
    /**
     * Passed to each adapter the factory builds, and added to every event when it is not null.
     */
    private LorlevikAdRequestTargeting targeting;
    private final LogEventDataProvider dataProvider;
    private final LogEventRecorder recorder;

    private final FullscreenVideoSettings settings;
    private LoadState state;
    /**
     * Built by load and replaced on each call; while it is null, play reports NOT_READY and every
     * callback is ignored.
     */
    private List<RewardedVideoWrapper> adapters;
    /**
     * Position in the sorted adapters list of the adapter now loading or shown, or -1 until load
     * has built at least one adapter; only callbacks from adapters.get(adapterIndex) are acted on.
     */
    private int adapterIndex;
    private FullscreenVideoListener listener;

    /**
     * Held weakly so the loader does not keep the activity alive; createAdapters, loadAdapter and
     * play each check both for a missing reference and for an activity that has been collected.
     */
    private WeakReference<Activity> activityRef;

    private final RewardedVideoWrapperFactory adapterFactory;

    private AdvertisingInfo adInfo;
    private final TrackerProvider trackerProvider;

    public FullscreenVideoLoader(String appId, String adSpotId, FullscreenVideoSettings settings, LorlevikAdRequestTargeting targeting, LogEventDataProvider dataProvider, LogEventRecorder recorder, AdvertisingInfo adInfo, FullscreenVideoListener listener, RewardedVideoWrapperFactory adapterFactory, TrackerProvider trackerProvider) {
        this.appId = appId;
        this.adSpotId = adSpotId;
        this.settings = settings;
        this.targeting = targeting;
        this.dataProvider = dataProvider;
        this.recorder = recorder;
        this.adInfo = adInfo;
        // No adapter is current until load builds the list.
        adapterIndex = -1;
        state = LoadState.NOT_LOADED;
        this.listener = listener;
        this.adapterFactory = adapterFactory;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Takes effect for the next createAdapters, loadAdapter or play call, since each of them reads
     * the reference afresh.
     */
    void setActivityRef(WeakReference<Activity> ref) {
        activityRef = ref;
    }

    public void setActivity(Activity activity) {
        setActivityRef(new WeakReference<>(activity));
    }

    /**
     * Lifecycle of the current adapter: loadAdapter sets LOADING, onLoaded2 sets LOADED,
     * onStarted2 sets PLAY, and onClosed2, onFailedToPlay2 or a waterfall with no adapter left
     * sets NOT_LOADED again.
     */
    enum LoadState {
        NOT_LOADED,
        LOADING,
        LOADED,
        PLAY,
    }

    /**
     * Builds one adapter per creative through the factory, with this loader as each adapter's
     * listener, and returns them sorted by ascending priority. A creative whose adapter cannot be
     * built is skipped after a CREATIVE_PARSE_ERROR event is recorded, so the result can be
     * shorter than configs, and it is empty when no activity is available.
     */
    List<RewardedVideoWrapper> createAdapters(List<AdCreative> configs) {
        List<RewardedVideoWrapper> adapters = new ArrayList<>();

        // Without a live activity no adapter can be created, and load then reports
        // FAILED_MAKE_ADAPTERS.
        if (activityRef == null) return adapters;
        final Activity activity = activityRef.get();
        if (activity == null) return adapters;

        for (AdCreative config : configs) {
            // Any Throwable from the factory is caught, so one bad creative does not stop the
            // others from being built.
            try {
                adapters.add(adapterFactory.createAdapter(
                        config,
                        activity,
                        settings.isTestMode(),
                        settings.isDebugMode(),
                        this,
                        targeting,
                        settings
                ));
            } catch (Throwable e) { // NOSONAR
                // InvocationTargetException, raised when a reflectively invoked constructor or
                // method throws, wraps the real cause, so it is unwrapped before the failure is
                // classified.
                Throwable e2 = e;
                if (e2 instanceof InvocationTargetException) {
                    InvocationTargetException invocationTargetException = (InvocationTargetException) e2;
                    e2 = invocationTargetException.getTargetException();
                }
                LogEvent event;
                // A parse exception carries its own error code; any other failure is reported as
                // WRONG_CONFIGURATION.
                if (e2 instanceof AdnetworkCreativeParseException) {
                    event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
                            .setErrorCode(((AdnetworkCreativeParseException) e2).errorCode)
                            .setCreative(config)
                            .setStackTrace(Log.getStackTraceString(e2))
                            .build();
                } else {
                    event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
                            .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
                            .setCreative(config)
                            .setStackTrace(Log.getStackTraceString(e2))
                            .build();
                }
                recorder.addEvent(event);
                logEvent(event);
            }
        }

        // Lower priority values sort first, so for creatives with priorities 3, 1 and 2 the
        // waterfall tries the priority-1 adapter first.
        Collections.sort(adapters, new Comparator<RewardedVideoWrapper>() {
            @Override
            public int compare(RewardedVideoWrapper lhs, RewardedVideoWrapper rhs) {
                if (lhs.getConfig().getPriority() < rhs.getConfig().getPriority()) {
                    return -1;
                }
                return 1;
            }
        });

        return adapters;
    }

    /**
     * Starts a load for the given creatives, replacing any earlier adapters. Only the first
     * adapter is asked to load here, and onFailedToLoad2 moves on to the rest; both early exits
     * report WRONG_CONFIGURATION without changing state.
     */
    public void load(List<AdCreative> configs) {
        if (configs.size() == 0) {
            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG)
                    .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION).build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onFailedToLoad(appId, adSpotId, LorlevikErrorCode.WRONG_CONFIGURATION);
            }
            return;
        }

        // Empty when every creative failed to build or no activity was set.
        adapters = createAdapters(configs);
        if (adapters.size() == 0) {
            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_ADAPTERS)
                    .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION).build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onFailedToLoad(appId, adSpotId, LorlevikErrorCode.WRONG_CONFIGURATION);
            }
            return;
        }

        // The waterfall starts with the lowest priority value.
        adapterIndex = 0;
        loadAdapter(adapters, adapterIndex);
    }

    /**
     * Shows the current adapter without checking LoadState; readiness is left to the caller,
     * through isAdapterReady, and to the adapter, whose onStarted2 callback then moves the state
     * to PLAY. Any exception is recorded as a CRASH event and rethrown.
     */
    public void play() {
        try {
            if (adapters == null || adapters.isEmpty()) {
                if (listener != null) {
                    listener.onFailedToPlay(appId, adSpotId, LorlevikErrorCode.NOT_READY);
                }
                return;
            }
            if (activityRef == null) {
                if (listener != null) {
                    listener.onFailedToPlay(appId, adSpotId, LorlevikErrorCode.ILLEGAL_STATE);
                }
                return;
            }
            final Activity activity = activityRef.get();
            if (activity != null) {
                // After a successful waterfall this is the adapter that reported onLoaded2, which
                // need not be the first one.
                adapters.get(adapterIndex).show(activity);
            } else if (listener != null) {
                listener.onFailedToPlay(appId, adSpotId, LorlevikErrorCode.ILLEGAL_STATE);
            }
        } catch (Exception e) {
            logCrash(e);

            throw e;
        }
    }

    @Override
    public void onStarted2(RewardedVideoWrapper adapter) {
        try {
            if (state != LoadState.LOADED
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }


            state = LoadState.PLAY;

            // Creatives of the ADNW network also send their tracking URL when playback starts.
            if (adapter.getConfig().getCreativeNetwork() == AdCreative.CreativeNetwork.ADNW) {
                trackerProvider.getTracker().sendTrackingEvent(adapter.getConfig().getTrackingUrl());
            }

            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.START)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onStarted(appId, adSpotId);
            }
        } catch (Exception e) {
            logCrash(e);
        }
    }

    @Override
    public void onOpened2(RewardedVideoWrapper adapter) {
        if (state != LoadState.LOADED
                || adapters == null
                || adapter != adapters.get(adapterIndex)) {
            return;
        }

        if (listener != null) {
            listener.onOpened(appId, adSpotId);
        }
    }

    @Override
    public void onLoaded2(RewardedVideoWrapper adapter) {
        try {
            if (state != LoadState.LOADING
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            state = LoadState.LOADED;
            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.READY)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onLoaded(appId, adSpotId);
            }
        } catch (Exception e) {
            logCrash(e);

            throw e;
        }
    }

    @Override
    public void onReward(RewardedVideoWrapper adapter) {
        try {
            if (state != LoadState.PLAY
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.COMPLETE)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onShouldReward(appId, adSpotId);
            }
        } catch (Exception e) {
            logCrash(e);

            throw e;
        }
    }

    /**
     * Gates the Logcat output in logEvent.
     */
    public boolean isDebugEnabled() {
        return settings.isDebugMode();
    }

    @Override
    public void onFailedToLoad2(RewardedVideoWrapper adapter, LorlevikErrorCode errorCode, String adnwDetailErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
        try {
            if (state != LoadState.LOADING
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_READY)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .setErrorCode(errorCode)
                    .setAdnwErrorCode(adnwDetailErrorCode)
                    .setExtraCreativeInfo(extraCreativeInfo)
                    .build();
            recorder.addEvent(event);
            logEvent(event);

            // With 3 adapters the last index is 2: a failure at index 2 gives 2 <= 2 and ends the
            // waterfall, while a failure at index 1 gives 2 <= 1, which is false, so index 2 is
            // tried next.
            if (adapters.size() - 1 <= adapterIndex) {
                // Completely failed!!
                state = LoadState.NOT_LOADED;
                final LogEvent event2 = newEventBuilder(FullscreenVideoLogEventBuilder.Event.NOFILL)
                        .setCreative(adapter.getConfig())
                        .setAdapter(adapter)
                        .setErrorCode(errorCode)
                        .setAdnwErrorCode(adnwDetailErrorCode)
                        .build();
                recorder.addEvent(event2);
                logEvent(event2);
                if (listener != null) {
                    listener.onFailedToLoad(appId, adSpotId, LorlevikErrorCode.NO_ADS);
                }
            } else {
                // Failed to load this adapter, but there are next adapters, so try to the next adapter.
                adapterIndex++;
                loadAdapter(adapters, adapterIndex);
            }
        } catch (Exception e) {
            logCrash(e);

            throw e;
        }
    }

    /**
     * Asks the adapter at index to load with the current activity and records REQUEST_ADNW.
     * Without an activity it reports ILLEGAL_STATE to the listener and leaves state and
     * adapterIndex unchanged.
     */
    void loadAdapter(List<RewardedVideoWrapper> adapters, int index) {
        if (activityRef == null) {
            if (listener != null) {
                listener.onFailedToLoad(appId, adSpotId, LorlevikErrorCode.ILLEGAL_STATE);
            }
            return;
        }

        final RewardedVideoWrapper adapter = adapters.get(index);
        final Activity activity = activityRef.get();
        if (adapter == null || activity == null) {
            if (listener != null) {
                listener.onFailedToLoad(appId, adSpotId, LorlevikErrorCode.ILLEGAL_STATE);
            }
            return;
        }

        // Set before load is called, because onLoaded2 and onFailedToLoad2 ignore any callback
        // that arrives outside LOADING, including one raised during load itself.
        state = LoadState.LOADING;

        adapter.load(activity);
        final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.REQUEST_ADNW)
                .setCreative(adapter.getConfig())
                .setAdapter(adapter)
                .build();
        recorder.addEvent(event);
        logEvent(event);
    }

    @Override
    public void onClosed2(RewardedVideoWrapper adapter) {
        try {
            if (state != LoadState.PLAY
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            state = LoadState.NOT_LOADED;
            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.CLOSE)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onClosed(appId, adSpotId);
            }
        } catch (Exception e) {
            logCrash(e);

            throw e;
        }
    }

    /**
     * Starts a builder with the fields every event shares: the rewarded endpoint, a media id from
     * appId and adSpotId, the data provider, the advertising info and the shared LatencyManager
     * instance. Callers add creative, adapter and error details.
     */
    private FullscreenVideoLogEventBuilder newEventBuilder(FullscreenVideoLogEventBuilder.Event event) {
        final FullscreenVideoLogEventBuilder builder = new FullscreenVideoLogEventBuilder(
                endpointType, event)
                .setMediaId(new MediaId(appId, adSpotId))
                .setDataProvider(dataProvider)
                .setAdInfo(adInfo)
                .setLatencyManager(LatencyManager.getInstance());
        // Targeting is added only when one was supplied.
        if (targeting != null) {
            builder.setUserTargetingInfo(targeting);
        }
        return builder;
    }

    /**
     * Callers record each event before calling this, so it only mirrors the event to Logcat, and
     * only in debug mode.
     */
    private void logEvent(LogEvent event) {
        if (!isDebugEnabled()) {
            return;
        }

        Log.d("[LorlevikSDK]", event.logMessage());
    }

    /**
     * Asks the current adapter whether it has loaded instead of reading LoadState, and returns
     * false before any load. Exceptions are recorded as CRASH and rethrown.
     */
    public boolean isAdapterReady() {
        try {
            return adapters != null
                    && adapters.get(adapterIndex).isLoaded();
        } catch (Exception e) {
            logCrash(e);

            throw e;
        }
    }

    @Override
    public void onFailedToPlay2(RewardedVideoWrapper adapter, LorlevikErrorCode errorCode, String adnwDetailErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
        try {
            if (state != LoadState.LOADED && state != LoadState.PLAY
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            state = LoadState.NOT_LOADED;
            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_PLAY)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .setErrorCode(errorCode)
                    .setAdnwErrorCode(adnwDetailErrorCode)
                    .setExtraCreativeInfo(extraCreativeInfo)
                    .build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onFailedToPlay(appId, adSpotId, errorCode);
            }
        } catch (Exception e) {
            logCrash(e);
        }
    }

    @Override
    public void onClicked2(RewardedVideoWrapper adapter) {
        try {
            if (state != LoadState.PLAY
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            final LogEvent event = newEventBuilder(FullscreenVideoLogEventBuilder.Event.CLICK)
                    .setCreative(adapter.getConfig())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onClicked(appId, adSpotId);
            }
        } catch (Exception e) {
            logCrash(e);
        }
    }

    /**
     * Records a CRASH event with the exception's stack trace; each caller decides whether to
     * rethrow.
     */
    private void logCrash(Exception e) {
        final LogEvent e2 = newEventBuilder(FullscreenVideoLogEventBuilder.Event.CRASH)
                .setStackTrace(Log.getStackTraceString(e))
                .build();
        recorder.addEvent(e2);
        logEvent(e2);
    }

    /**
     * Callbacks to the app, each carrying the appId and adSpotId given to the constructor; every
     * call is skipped when no listener was supplied.
     */
    public interface FullscreenVideoListener {
        void onStarted(String appId, String adSpotId);

        void onLoaded(String appId, String adSpotId);

        void onOpened(String appId, String adSpotId);

        void onClicked(String appId, String adSpotId);

        void onClosed(String appId, String adSpotId);

        void onShouldReward(String appId, String adSpotId);

        void onFailedToPlay(String appId, String adSpotId, LorlevikErrorCode errorCode);

        void onFailedToLoad(String appId, String adSpotId, LorlevikErrorCode errorCode);
    }
}
