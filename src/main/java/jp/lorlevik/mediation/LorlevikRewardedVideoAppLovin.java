/*
 * Wraps an AppLovin incentivized interstitial so the mediation layer can load it, show it and
 * report its events as a rewarded video. The constructor checks the zone parameter and passes the
 * age-of-consent flag to the shared manager. load sets verbose logging and starts SDK
 * initialization, and the init callback creates the interstitial and then either preloads it or
 * reports it ready at once. adnetworkStatus, inherited from the base class, is written by the init
 * callback and the load listener and read by loadStatus. The package-private constructor takes the
 * manager and IDependency; the public constructor fills them with the process-wide manager and
 * real implementations.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

/**
 * Adapts an AppLovin incentivized interstitial to the Lorlevik rewarded video custom event. A single
 * listener object receives every AppLovin callback and forwards it to the Lorlevik listener.
 */
public class LorlevikRewardedVideoAppLovin extends LorlevikRewardedVideoCustomEvent
{
  /**
   * Log tag used by the default IDependency's logDebug.
   */
  private static final String TAG = LorlevikRewardedVideoAppLovin.class.getSimpleName();

  private static final String NAME = "AppLovin";

  /**
   * Keys read from adnwParams; only the zone is validated, so the SDK key may be null when it
   * reaches createInitConfig.
   */
  static final String ZONE_KEY = "zone";
  static final String SDK_KEY = "sdk_key";

  /**
   * Application context taken at construction and used to create the interstitial once init
   * finishes; load builds its config from its own activity's context instead.
   */
  private final Context appContext;
  private final String sdkKey;
  private final String zoneId;
  private final IDependency mockableDependency;

  /**
   * One listener instance serves as the preload listener and as all four listener arguments to
   * show, so every AppLovin callback lands in the inner class.
   */
  final AppLovinRewardedVideoListener mAppLovinListener = new AppLovinRewardedVideoListener();
  /**
   * Stays null until the init callback runs, which is why show checks for null.
   */
  private AppLovinIncentivizedInterstitial mAppLovinRewardedVideo;

  private final LorlevikRewardedVideoAppLovinManager manager;

  /**
   * Kept as a field so every load hands the same callback to initializeSdk; it continues loading
   * in onAppLovinInitialized.
   */
  private final AppLovinSdk.SdkInitializationListener initListener = new AppLovinSdk.SdkInitializationListener() {
    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
      onAppLovinInitialized();
    }
  };

  /**
   * The zone check runs before the consent flag is written, so a bad configuration throws
   * WRONG_CONFIGURATION without touching the shared manager.
   */
  LorlevikRewardedVideoAppLovin(
          Map<String, String> adnwParams,
          Activity activity,
          Boolean isTest,
          Boolean isDebug,
          Listener customEventListener,
          LorlevikAdRequestTargeting targeting,
          FullscreenVideoSettings settings,
          LorlevikRewardedVideoAppLovinManager manager,
          IDependency mockableDependency) {
    super(adnwParams, isTest, isDebug, customEventListener, targeting, settings);
    this.manager = manager;

    // A missing key, an empty string or a key mapped to null all throw; for example {"zone": ""}
    // fails here.
    if (!adnwParams.containsKey(ZONE_KEY) || "".equals(adnwParams.get(ZONE_KEY)) || adnwParams.get(ZONE_KEY) == null) {
      throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
    }

    appContext = activity.getApplicationContext();
    // With no targeting the flag stays false, which in the manager either does nothing or only
    // logs.
    boolean isUnderAgeOfConsent = false;
    if (targeting != null) {
      isUnderAgeOfConsent = targeting.isUnderAgeOfConsent();
    }
    // The manager is shared, so this affects every AppLovin ad created after it.
    manager.setUnderAgeOfConsentIfCan(appContext, isUnderAgeOfConsent);

    sdkKey = adnwParams.get(SDK_KEY);
    zoneId = adnwParams.get(ZONE_KEY);
    this.mockableDependency = mockableDependency;
  }

  public LorlevikRewardedVideoAppLovin(
    Map<String, String> adnwParams,
    Activity activity,
    Boolean isTest,
    Boolean isDebug,
    Listener customEventListener,
    LorlevikAdRequestTargeting targeting,
    FullscreenVideoSettings settings)
  {
    // Uses the process-wide manager and an IDependency that logs through LorlevikInternalLog and
    // builds the init config from the SDK key and context.
    this(adnwParams, activity, isTest, isDebug, customEventListener, targeting, settings, LorlevikRewardedVideoAppLovinManager.getInstance(), new IDependency() {
      @Override
      public void logDebug(String message) {
        LorlevikInternalLog.d(TAG, message);
      }

      @Override
      public AppLovinSdkInitializationConfiguration createInitConfig(String sdkKey, Context appContext) {
        return AppLovinSdkInitializationConfiguration.builder(sdkKey, appContext).build();
      }
    });
  }

  @Override
  public void load(final Map<String, String> adnwParams, final Activity activity) {
    // adnwParams is ignored here; the SDK key and zone were captured by the constructor.
    Context context = activity.getApplicationContext();

    manager.setVerboseLogging(context, debugMode);
    // Loading continues asynchronously in initListener; nothing here changes adnetworkStatus.
    manager.initializeSdk(context, mockableDependency.createInitConfig(sdkKey, context), initListener);
  }

  private void onAppLovinInitialized() {
    // A new interstitial is created on each init callback and replaces any earlier reference.
    mAppLovinRewardedVideo = manager.createAppLovinRewardedVideo(zoneId, appContext);
    // Check the loaded ad and skip reload if ad is already prepared.
    if (! mAppLovinRewardedVideo.isAdReadyToDisplay()) {
      // Status is set to LOADING before preload so that adReceived or failedToReceiveAd can
      // overwrite it.
      adnetworkStatus = AdnetworkStatus.LOADING;
      mAppLovinRewardedVideo.preload(mAppLovinListener);
    } else {
      // if reward is already loaded
      adnetworkStatus = AdnetworkStatus.LOADED;
      // Reported synchronously without a preload because the interstitial already has an ad.
      listener.onLoaded(this);
    }
  }

  @Override
  public AdnetworkStatus loadStatus() {
    return adnetworkStatus;
  }

  @Override
  public void show(Activity activity) {
    // Covers both init not yet finished (null) and a preload that failed or is still running; the
    // reason string is "-300", the same string the first branch of failedToReceiveAd sends.
    if (mAppLovinRewardedVideo == null || !mAppLovinRewardedVideo.isAdReadyToDisplay()) {
      listener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(-300), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
    } else {
      mAppLovinRewardedVideo.show(activity, mAppLovinListener, mAppLovinListener, mAppLovinListener, mAppLovinListener);
    }
  }

  @Override
  public void destroy() {
    // do nothing
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getSdkVersion() {
    return AppLovinSdk.VERSION;
  }


  /**
   * Non-static so the callbacks can write the outer adnetworkStatus and call the outer listener.
   */
  class AppLovinRewardedVideoListener implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener, AppLovinAdClickListener, AppLovinAdRewardListener
  {
    // AppLovinAdLoadListener
    @Override
    public void adReceived(AppLovinAd ad) {
      adnetworkStatus = AdnetworkStatus.LOADED;
      listener.onLoaded(LorlevikRewardedVideoAppLovin.this);
    }

    @Override
    public void failedToReceiveAd(int code) {
      // Every load failure marks the ad NOT_DISPLAYABLE before it is reported.
      adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
      // Codes -300 and -6 go out as VIDEO_PLAY_FAILED play failures, 204 as a NO_ADS load failure,
      // and any other code as LOAD_FAILED; the raw code becomes the reason string, so 204 is sent
      // as "204".
      switch (code) {
        case -300:
          listener.onFailedToPlay(LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(code), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
          break;
        case -6:
          listener.onFailedToPlay(LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(code), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
          break;
        case 204:
          listener.onFailedToLoad(LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.NO_ADS, String.valueOf(code), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
          break;
        default:
          listener.onFailedToLoad(LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.LOAD_FAILED, String.valueOf(code), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
      }
    }

    // AppLovinAdDisplayListener
    @Override
    public void adDisplayed(AppLovinAd ad) {
      listener.onOpened(LorlevikRewardedVideoAppLovin.this);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
      listener.onClosed(LorlevikRewardedVideoAppLovin.this);
    }

    // AppLovinAdVideoPlaybackListener
    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
      listener.onStarted(LorlevikRewardedVideoAppLovin.this);
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean playbackFinished) {
      // The reward is granted only when playback finished; a partial view gives nothing, and
      // percentViewed is not consulted.
      if (playbackFinished) {
        listener.onShouledReward(LorlevikRewardedVideoAppLovin.this);
      }
    }

    // AppLovinAdClickListener
    @Override
    public void adClicked(AppLovinAd ad) {
      listener.onClicked(LorlevikRewardedVideoAppLovin.this);
    }

    // AppLovinAdRewardListener
    @Override
    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int responseCode) {
    }
  }

  /**
   * Seam for debug logging and for building the SDK init configuration from the SDK key and a
   * context.
   */
  interface IDependency {
    void logDebug(String message);
    AppLovinSdkInitializationConfiguration createInitConfig(String sdkKey, Context context);
  }
}
