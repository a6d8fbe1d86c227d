/*
 * Runs one rewarded fullscreen video placement as a waterfall. load() sends an ad server request,
 * and the response is parsed into creatives. Each creative gets an adapter, and the adapters are
 * sorted by priority and loaded one at a time, with the next tried when one fails. Adapter
 * callbacks drive the LoadState machine (NOT_LOADED, LOADING, LOADED, PLAY, then back to
 * NOT_LOADED), and only the adapter at the current index is heeded. Each step records a log event
 * and may notify the SessionListener. setActivity must come before load, because load needs the
 * application context and adapter loading needs the activity; after destroy, most entry points
 * return early.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LatencyManager;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenVideoAd implements RewardedVideoWrapper.StateListener {
  /**
   * Every event made by newLogEventBuilder carries this endpoint type.
   */
  private static final FullscreenVideoLogEventBuilder.EndpointType ENDPOINT_TYPE =
      FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

  private final String groupId;
  private final String unitId;
  /**
   * Filled from the request holder on success or error, so events built before then, such as INIT
   * or a crash in load, carry whatever value is held, null at first.
   */
  private AdvertisingInfo adInfo;
  private final FullscreenVideoSettings settings;
  private final LogEventDataProvider dataProvider;
  private final LogEventRecorder recorder;
  /**
   * The waterfall, ordered by creative priority. It stays null until a response yields at least
   * one adapter, and is set back to null when none could be built.
   */
  private List<RewardedVideoWrapper> adapters;
  /**
   * Position of the adapter whose callbacks are honoured: -1 before any response, 0 when a
   * response arrives, incremented on each load failure.
   */
  private int index;
  private LoadState loadState;
  private final List<CreativeExtraParser> creativeParsers;
  private SessionListener listener;
  /**
   * Application context taken in setActivity; load throws while it is null.
   */
  private Context context;
  /**
   * Weak so that this object does not keep the activity alive. get() may return null, which
   * loadAdapter and show report as ILLEGAL_STATE.
   */
  private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
  private final RewardedVideoWrapper.CustomEventFactory customEventFactory;
  private LorlevikAdRequestTargeting targeting;
  private AbstractAdRequestFactory requestFactory;
  /**
   * Set on each load and used for the response time of READY and FAILED_READY events.
   */
  private Long requestStartTime;
  /**
   * Set only at the end of destroy; most methods check it first and do nothing once it is true.
   */
  private boolean destroyed = false;

  // setting consistency check
  public static Integer settingsHashCode = null;

  final AdServerRequestTask.ResponseCallback adRequestCallback = new AdServerRequestTask.ResponseCallback() {

    @Override
    public void onSuccess(AdResponse response, AdServerRequestTask.AdvertisingInfoHolder holder) {
      // A response arriving after destroy is dropped without logging.
      if (destroyed) {
        return;
      }

      try {
        adInfo = holder.getAdvertisingInfo();
        handleResponse(response);
      } catch (Exception e) {
        // Records a crash event, then rethrows so the exception still reaches the request task.
        logCrash(e);
        throw e;
      }
    }

    @Override
    public void onError(AdResponse response, Exception e, AdServerRequestTask.AdvertisingInfoHolder holder) {
      if (destroyed) {
        return;
      }
      // Back to NOT_LOADED so that a later load call is accepted again.
      loadState = LoadState.NOT_LOADED;
      adInfo = holder.getAdvertisingInfo();

      LorlevikErrorCode lorlevikErrorCode = ErrorCodeMapper.toErrorCode(response, e);
      // NO_ADS becomes a NO_CONTENT event; every other mapped code becomes FAILED_REQUEST.
      FullscreenVideoLogEventBuilder.Event event = (lorlevikErrorCode == LorlevikErrorCode.NO_ADS)
          ? FullscreenVideoLogEventBuilder.Event.NO_CONTENT
          : FullscreenVideoLogEventBuilder.Event.FAILED_REQUEST;
      LogEventBuilder builder = newLogEventBuilder(event)
          .setErrorCode(lorlevikErrorCode);
      if (e != null) {
        builder.setAdnwErrorCode(e.toString());
      }
      LogEvent log = builder.build();
      recorder.addEvent(log);
      logEvent(log);

      if (listener != null) {
        listener.onFailedToLoad(groupId, unitId, lorlevikErrorCode);
      }
    }
  };

  final CreativeConfigParser.CreativeParseListener parseListener = new CreativeConfigParser.CreativeParseListener() {

    @Override
    public void onError(JSONObject creativeJson, Exception e) {
      // A bad creative is only recorded here; no SessionListener method is called.
      if (destroyed) {
        return;
      }
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
          .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
          .setCreativeJson(creativeJson)
          .setStackTrace(Log.getStackTraceString(e))
          .build();
      recorder.addEvent(log);
      logEvent(log);
    }
  };

  public FullscreenVideoAd(String groupId, String unitId, FullscreenVideoSettings settings,
                           LogEventDataProvider dataProvider, LogEventRecorder recorder,
                           AbstractAdRequestFactory requestFactory, List<CreativeExtraParser> creativeParsers) {
    // Uses the shared AdConsent instance and a reflective adapter factory.
    this(groupId, unitId, settings, dataProvider, recorder, requestFactory,
         creativeParsers, AdConsent.getInstance(), new RewardedVideoWrapper.ReflectiveCustomEventFactory());
  }

  public FullscreenVideoAd(String groupId, String unitId, FullscreenVideoSettings settings,
      LogEventDataProvider dataProvider,
      LogEventRecorder recorder,
      AbstractAdRequestFactory requestFactory,
      List<CreativeExtraParser> creativeParsers,
      AdConsent consent,
      RewardedVideoWrapper.CustomEventFactory customEventFactory) {
    this.groupId = groupId;
    this.unitId = unitId;
    this.settings = settings;
    this.dataProvider = dataProvider;
    this.recorder = recorder;
    index = -1;
    loadState = LoadState.NOT_LOADED;
    this.creativeParsers = creativeParsers;
    this.requestFactory = requestFactory;

    this.customEventFactory = customEventFactory;
    // The consent flag is cleared the first time it is seen, so INIT is recorded only by the first
    // instance built while it is enabled; later instances sharing that AdConsent skip it.
    if (consent.isEnabled()) {
      consent.setEnabled(false);

      recorder.addEvent(
          newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.INIT)
          .setActivations(settings.getAdNetworkStatus())
          .build()
      );
    }
  }

  public boolean isTestMode() {
    return settings.isTestMode();
  }

  public boolean isDebugMode() {
    return settings.isDebugMode();
  }

  /**
   * Example: a first call whose settings hash to 42 stores 42; a later call hashing to 7 throws
   * "Expected hashCode is 42, Actual is 7" unless DebugFlags.enabled, and the stored 42 stays
   * either way.
   */
  public static void register(FullscreenVideoSettings settings) {
    checkSettingsConsistency(settings);
    rememberSettingsHash(settings);
  }

  private static void checkSettingsConsistency(FullscreenVideoSettings settings) {
    // Comparing the Integer with an int unboxes it, so this compares values, not references.
    if (!DebugFlags.enabled && settingsHashCode != null && settingsHashCode != settings.hashCode()) {
      throw new IllegalArgumentException(
          String.format(
              Locale.ROOT,
              "Different settings are not allowed. Expected hashCode is %d, Actual is %d.",
              settingsHashCode, settings.hashCode()
          )
      );
    }
  }

  private static void rememberSettingsHash(FullscreenVideoSettings settings) {
    if (settingsHashCode == null) {
      settingsHashCode = settings.hashCode();
    }
  }

  public void load(LorlevikAdRequestTargeting targeting, AdIdClient.Result adIdResult) {
    try {
      // Accepted only from NOT_LOADED; calls while loading, loaded or playing are ignored.
      if (destroyed || loadState != LoadState.NOT_LOADED) {
        return;
      }

      loadState = LoadState.LOADING;
      this.targeting = targeting;
      requestStartTime = System.currentTimeMillis();

      Context context = this.context;
      if (context == null) {
        // The state is reset before throwing so that a call after setActivity can still succeed.
        // The catch below records the crash and rethrows.
        loadState = LoadState.NOT_LOADED;
        throw new IllegalStateException("Anomaly state detected!");
      }

      AdServerRequestTask adRequest = requestFactory.createRequest(
              context,
              new MediaId(groupId, unitId),
              this.targeting,
              adIdResult
      );
      // The callback must be set before execute so that the response reaches adRequestCallback.
      adRequest.setCallback(adRequestCallback);
      adRequest.execute();
    } catch (Exception e) {
      logCrash(e);
      throw e;
    }
  }

//-------------------------------------------------------------------
// Callback from RewardedWrapper
//-------------------------------------------------------------------

  @Override
  public void onLoaded2(RewardedVideoWrapper adapter) {
    // Callbacks after destroy are ignored, even those from adapters that are still running.
    if (destroyed) {
      return;
    }

    try {
      // Ignores stale callbacks: any from an adapter other than the current one, for example one
      // already passed over, and any that arrive outside LOADING.
      if (loadState != LoadState.LOADING || adapter != adapters.get(index)) {
        return;
      }

      loadState = LoadState.LOADED;
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.READY)
          .setCreative(adapter.getConfig())
          .setAdapter(adapter)
          .setResponseTime(elapsedSince(requestStartTime))
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onLoaded(groupId, unitId);
      }
    } catch (Exception e) {
      logCrash(e);
      throw e;
    }
  }

  /**
   * Advances the waterfall. Each failure is logged as FAILED_READY; the next adapter is loaded if
   * one remains, and otherwise NOFILL is logged and the load fails as a whole.
   */
  @Override
  public void onFailedToLoad2(RewardedVideoWrapper adapter, LorlevikErrorCode errorCode, String errorDetail, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
    if (destroyed) {
      return;
    }

    try {
      if (loadState != LoadState.LOADING || adapter != adapters.get(index)) {
        return;
      }

      LogEvent log_fail = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_READY)
          .setCreative(adapter.getConfig())
          .setAdapter(adapter)
          .setErrorCode(errorCode)
          .setAdnwErrorCode(errorDetail)
          .setResponseTime(elapsedSince(requestStartTime))
          .setExtraCreativeInfo(extraCreativeInfo)
          .build();
      recorder.addEvent(log_fail);
      logEvent(log_fail);

      // Example with three adapters: a failure at index 0 gives 2 > 0, so index 1 is loaded; a
      // failure at index 2 gives 2 > 2, which is false, so the no-fill branch runs. ++index
      // updates the field first, so the next callback matches the new adapter.
      if (adapters.size() - 1 > index) {
        // try next one
        loadAdapter(adapters, ++index);

      } else {
        loadState = LoadState.NOT_LOADED;
        LogEvent log_no_fill = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.NOFILL)
            .setCreative(adapter.getConfig())
            .setAdapter(adapter)
            .setErrorCode(errorCode)
            .setAdnwErrorCode(errorDetail)
            .build();
        recorder.addEvent(log_no_fill);
        logEvent(log_no_fill);

        // all creatives are failed
        if (this.listener != null) {
          // The listener always gets NO_ADS here; the adapter's own error code is kept only in the
          // log events.
          this.listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.NO_ADS);
        }
      }
    } catch (Exception e) {
      logCrash(e);
      throw e;
    }
  }

  /**
   * Accepted while LOADED or PLAY. Unlike the load callbacks, the catch records the crash without
   * rethrowing.
   */
  @Override
  public void onFailedToPlay2(RewardedVideoWrapper adapter, LorlevikErrorCode errorCode, String errorDetail, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
    if (destroyed) {
      return;
    }

    try {
      if (!(loadState == LoadState.LOADED || loadState == LoadState.PLAY) || adapter != adapters.get(index)) {
        return;
      }

      loadState = LoadState.NOT_LOADED;
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_PLAY)
          .setCreative(adapter.getConfig())
          .setAdapter(adapter)
          .setErrorCode(errorCode)
          .setAdnwErrorCode(errorDetail)
          .setExtraCreativeInfo(extraCreativeInfo)
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onFailedToPlay(groupId, unitId, errorCode);
      }
    } catch (Exception e) {
      logCrash(e);
    }
  }

  /**
   * Moves LOADED to PLAY; the later click, reward and close callbacks are accepted only in PLAY.
   */
  @Override
  public void onStarted2(RewardedVideoWrapper adapter) {
    if (destroyed) {
      return;
    }

    try {
      if (loadState != LoadState.LOADED || adapter != adapters.get(index)) {
        return;
      }
      loadState = LoadState.PLAY;

      // Only ADNW creatives fire their start tracking URL, through a new AdEventTracker each time.
      if (adapter.getConfig().getCreativeNetwork() == AdCreative.CreativeNetwork.ADNW) {
        // send the start tracking event for ADNW creatives
        AdEventTracker tracker = new AdEventTracker();
        tracker.sendTrackingEvent(adapter.getConfig().getTrackingUrl());
      }

      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.START)
          .setCreative(adapter.getConfig())
          .setAdapter(adapter)
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onStarted(groupId, unitId);
      }
    } catch (Exception e) {
      logCrash(e);
    }
  }

  /**
   * Forwarded only while still LOADED, that is, before onStarted2 has moved the state to PLAY, so
   * an open reported after the start is dropped. There is no log event and no crash handling here.
   */
  @Override
  public void onOpened2(RewardedVideoWrapper adapter) {
    if (destroyed) {
      return;
    }
    if (loadState != LoadState.LOADED || adapter != adapters.get(index)) {
      return;
    }
    if (this.listener != null) {
      this.listener.onOpened(groupId, unitId);
    }
  }

  /**
   * Recorded only; SessionListener has no click callback.
   */
  @Override
  public void onClicked2(RewardedVideoWrapper adapter) {
    if (destroyed) {
      return;
    }

    try {
      if (loadState != LoadState.PLAY || adapter != adapters.get(index)) {
        return;
      }
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CLICK)
          .setCreative(adapter.getConfig())
          .setAdapter(adapter)
          .build();
      recorder.addEvent(log);
      logEvent(log);
    } catch (Exception e) {
      logCrash(e);
    }
  }

  /**
   * The state is left at PLAY, so each reward callback from the current adapter logs COMPLETE and
   * notifies onShouldReward.
   */
  @Override
  public void onReward(RewardedVideoWrapper adapter) {
    if (destroyed) {
      return;
    }

    try {
      if (loadState != LoadState.PLAY || adapter != adapters.get(index)) {
        return;
      }
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.COMPLETE)
          .setCreative(adapter.getConfig())
          .setAdapter(adapter)
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onShouldReward(groupId, unitId);
      }
    } catch (Exception e) {
      logCrash(e);
      throw e;
    }
  }

  /**
   * Returns the state to NOT_LOADED so that load can run again. adapters and index are kept, so
   * isLoaded and show still refer to the last adapter until a new response replaces them.
   */
  @Override
  public void onClosed2(RewardedVideoWrapper adapter) {
    if (destroyed) {
      return;
    }

    try {
      if (loadState != LoadState.PLAY || adapter != adapters.get(index)) {
        return;
      }

      loadState = LoadState.NOT_LOADED;
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CLOSE)
          .setCreative(adapter.getConfig())
          .setAdapter(adapter)
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onClosed(groupId, unitId);
      }
    } catch (Exception e) {
      logCrash(e);
      throw e;
    }
  }

//-------------------------------------------------------------------
// private
//-------------------------------------------------------------------

  private void handleResponse(AdResponse response) {
    // Collects the rewarded and video interstitial adapter class names of every AdNetwork,
    // skipping nulls, and hands the set to the parser together with the settings and the extra
    // parsers.
    Set<String> creativeNetworks = new HashSet<String>();
    for (AdNetwork adnw : AdNetwork.values()) {
      if (adnw.getRewardedVideoClassName() != null) {
        creativeNetworks.add(adnw.getRewardedVideoClassName());
      }
      if (adnw.getVideoInterstitialClassName() != null) {
        creativeNetworks.add(adnw.getVideoInterstitialClassName());
      }
    }

    CreativeConfigParser parser = new CreativeConfigParser(settings, creativeParsers, creativeNetworks);
    parser.setListener(parseListener);
    List<AdCreative> configs;
    try {
      configs = parser.load(response.getBody());
    } catch (JSONException e) {
      // A body that is not valid JSON ends the load with WRONG_CONFIGURATION; no adapter is
      // created.
      loadState = LoadState.NOT_LOADED;
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG)
          .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
          .setStackTrace(Log.getStackTraceString(e))
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.WRONG_CONFIGURATION);
      }
      return;
    }

    // A body that parses into no creatives fails the load the same way, but without a stack trace.
    if (configs.size() == 0) {
      loadState = LoadState.NOT_LOADED;
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG)
          .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.WRONG_CONFIGURATION);
      }
      return;
    }

    List<RewardedVideoWrapper> shuffledAdapters = createAdapters(configs);
    // Assigned before the empty check; an empty list is replaced by null below.
    adapters = shuffledAdapters;
    if (shuffledAdapters.size() == 0) {
      adapters = null;
      loadState = LoadState.NOT_LOADED;
      LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_ADAPTERS)
          .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
          .build();
      recorder.addEvent(log);
      logEvent(log);

      if (this.listener != null) {
        this.listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.WRONG_CONFIGURATION);
      }
      return;
    }

    // The waterfall restarts at the first, highest-ranked adapter for every response.
    index = 0;
    RewardedVideoWrapper adapter = this.adapters.get(index);

    // REQUEST_LORLEVIK is recorded once per response, for the first adapter only. Later adapters in
    // the chain get only REQUEST_ADNW.
    LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.REQUEST_LORLEVIK)
        .setAdapter(adapter)
        .setCreative(adapter.getConfig())
        .build();
    recorder.addEvent(log);
    logEvent(log);

    loadAdapter(adapters, index);
  }

  /**
   * Builds one adapter per creative, passing the current activity (possibly null), the settings
   * flags, the targeting and this object as state listener. A creative whose construction throws
   * is skipped after a CREATIVE_PARSE_ERROR event, so the list can be shorter than the input, or
   * empty.
   */
  List<RewardedVideoWrapper> createAdapters(List<AdCreative> creatives) {
    List<RewardedVideoWrapper> adapters = new ArrayList<RewardedVideoWrapper>();
    for (AdCreative creative : creatives) {
      try {
        RewardedVideoWrapper adapter = new RewardedVideoWrapper(
            creative, activityRef.get(),
            settings.isTestMode(), settings.isDebugMode(),
            this, targeting, settings, customEventFactory);
        adapters.add(adapter);
      } catch (Throwable t) {
        // Reflective construction wraps the adapter's own exception, so the cause is unwrapped
        // before the error code is chosen.
        if (t instanceof InvocationTargetException) {
          t = ((InvocationTargetException) t).getTargetException();
        }
        LogEvent log;
        // An adapter parse exception supplies its own error code; anything else is reported as
        // WRONG_CONFIGURATION.
        if (t instanceof AdnetworkCreativeParseException) {
          log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
              .setErrorCode(((AdnetworkCreativeParseException) t).errorCode)
              .setCreative(creative)
              .setStackTrace(Log.getStackTraceString(t))
              .build();
        } else {
          log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
              .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION)
              .setCreative(creative)
              .setStackTrace(Log.getStackTraceString(t))
              .build();
        }
        recorder.addEvent(log);
        logEvent(log);
      }
    }

    // Sorts by ascending getPriority(), so priorities 3, 1, 2 are tried in the order 1, 2, 3.
    Collections.sort(adapters, new Comparator<RewardedVideoWrapper>() {
      @Override
      public int compare(RewardedVideoWrapper adapter, RewardedVideoWrapper other) {
        return (adapter.getConfig().getPriority() < other.getConfig().getPriority()) ? -1 : 1;
      }
    });

    return adapters;
  }

  /**
   * Starts loading the adapter at the given index and leaves the state at LOADING; the result
   * arrives through onLoaded2 or onFailedToLoad2.
   */
  void loadAdapter(List<RewardedVideoWrapper> adapters, int index) {
    // Does not process anything if destroyed flag was set.
    if (destroyed) {
      return;
    }

    RewardedVideoWrapper adapter = adapters.get(index);
    Activity activity = activityRef.get();
    // A collected activity ends the waterfall with ILLEGAL_STATE, and no further adapters are
    // tried.
    if (adapter == null || activity == null) {
      this.loadState = LoadState.NOT_LOADED;
      if (this.listener != null) {
        this.listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.ILLEGAL_STATE);
      }
      return;
    }

    // REQUEST_ADNW is recorded after load is called, so a callback fired synchronously inside load
    // is logged before it.
    adapter.load(activity);
    LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.REQUEST_ADNW)
        .setCreative(adapter.getConfig())
        .setAdapter(adapter)
        .build();
    recorder.addEvent(log);
    logEvent(log);
  }

  /**
   * Asks the current adapter directly, without consulting loadState; it is false before the first
   * response and after a response that built no adapters.
   */
  public boolean isLoaded() {
    if (destroyed) {
      return false;
    }
    try {
      return this.adapters != null && this.adapters.get(this.index).isLoaded();
    } catch (Exception e) {
      logCrash(e);
      throw e;
    }
  }

  /**
   * Shows the current adapter without checking loadState. Whether playback is acknowledged is
   * decided by the state checks in the adapter callbacks.
   */
  public void show() {
    try {
      if (destroyed) {
        return;
      }
      if (this.adapters == null) {
        if (this.listener != null) {
          this.listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.NOT_READY);
        }
        return;
      }

      Activity activity = activityRef.get();
      if (activity != null) {
        this.adapters.get(this.index).show(activity);
      } else {
        if (this.listener != null) {
          this.listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.ILLEGAL_STATE);
        }
      }
    } catch (Exception e) {
      logCrash(e);
      throw e;
    }
  }

  private FullscreenVideoLogEventBuilder newLogEventBuilder(FullscreenVideoLogEventBuilder.Event event) {
    // Every event carries the media id, the data provider, the current adInfo and the shared
    // LatencyManager; targeting is added only once load has stored it.
    FullscreenVideoLogEventBuilder builder = new FullscreenVideoLogEventBuilder(ENDPOINT_TYPE, event)
        .setMediaId(new MediaId(groupId, unitId))
        .setDataProvider(dataProvider)
        .setAdInfo(adInfo)
        .setLatencyManager(LatencyManager.getInstance());

    if (targeting != null) {
      builder.setUserTargetingInfo(targeting);
    }
    return builder;
  }

  /**
   * Events are always recorded by the callers; this only echoes them to logcat, and only in debug
   * mode.
   */
  private void logEvent(LogEvent event) {
    if (!isDebugMode()) {
      return;
    }
    Log.d("[LorlevikSDK]", event.logMessage());
  }

  private void logCrash(Exception e) {
    LogEvent log = newLogEventBuilder(FullscreenVideoLogEventBuilder.Event.CRASH)
        .setStackTrace(Log.getStackTraceString(e))
        .build();
    recorder.addEvent(log);
    logEvent(log);
  }

  private Long elapsedSince(Long startTime) {
    // Example: a start of 1000 and a current time of 1450 give 450 ms; a null start, before any
    // load, gives null.
    return (startTime == null) ? null : (System.currentTimeMillis() - startTime);
  }

//-------------------------------------------------------------------
// public
//-------------------------------------------------------------------

  public void setListener(SessionListener sessionListener) {
    if (destroyed) {
      return;
    }
    this.listener = sessionListener;
  }

  /**
   * Passing null clears both the activity and the context, after which load throws and show fails
   * with ILLEGAL_STATE.
   */
  public void setActivity(Activity activity) {
    if (destroyed) {
      return;
    }

    setActivityRef(new WeakReference<Activity>(activity));
    this.context = (activity != null) ? activity.getApplicationContext() : null;
  }

  /**
   * Replaces only the reference; context is left as it was.
   */
  void setActivityRef(WeakReference<Activity> ref) {
    this.activityRef = ref;
  }

  /**
   * Destroys every adapter, then clears the listener and the activity before setting the flag,
   * because setListener and setActivity return early once destroyed is true.
   */
  public void destroy() {
    if (adapters != null) {
      for (int i = 0; i < adapters.size(); ++i) {
        adapters.get(i).destroy();
      }
    }

    setListener(null);
    setActivity(null);
    destroyed = true;
  }

  /**
   * Each callback passes the group and unit ids of the placement that raised it.
   */
  public interface SessionListener {
    void onLoaded(String groupId, String unitId);

    void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

    void onStarted(String groupId, String unitId);

    void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);

    void onOpened(String groupId, String unitId);

    void onShouldReward(String groupId, String unitId);

    void onClosed(String groupId, String unitId);
  }

  enum LoadState {
    NOT_LOADED, // initial state, also after close or failure
    LOADING, // waiting for ad response or adnw video loading
    LOADED, // adnw video loading finished and ad is ready for play
    PLAY, // video playing
  }
}
