/*
 * Bridges rewarded-video ads from the shared LorlevikRewardedVideoMaioManager singleton to the
 * custom-event Listener. The constructor registers an inner listener under this instance's zone
 * id. load() asks the manager to initialize the SDK or check readiness, show() asks it to play,
 * and the manager's per-zone callbacks become Listener calls. adnetworkStatus is written by both
 * load() and the callbacks, and a one-shot flag lets at most one load outcome through the
 * callbacks.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

/**
 * Rewarded-video adapter for Maio; all SDK calls go through the shared
 * LorlevikRewardedVideoMaioManager, keyed by zone id.
 */
public class LorlevikRewardedVideoMaio extends LorlevikRewardedVideoCustomEvent {

  private static final String NAME = "Maio";
  private static final String MEDIA_ID = "media_id";
  private static final String ZONE_ID = "zone_id";

  private final String mMediaId;
  private final String mZoneId;
  private final boolean isChildDirectedSession;
  /**
   * Cleared by the first load outcome delivered to the inner listener; later outcomes are then
   * ignored.
   */
  private Boolean mIsInitialNotificationForAdapter = true;

  public LorlevikRewardedVideoMaio(
      Map<String, String> customEventData,
      Activity activity,
      Boolean testMode,
      Boolean isDebugReport,
      Listener listener,
      LorlevikAdRequestTargeting targeting,
      FullscreenVideoSettings fullscreenVideoSettings
  ) {
    super(customEventData, testMode, isDebugReport, listener, targeting, fullscreenVideoSettings);

    mMediaId = customEventData.get(MEDIA_ID);
    mZoneId = customEventData.get(ZONE_ID);

    // A child-directed session never registers with the manager, so no SDK event reaches it and
    // load() fails at once.
    isChildDirectedSession = this.targeting != null
        && ChildDirectedConfigs.isChildForCOPPAOrGDPR(this.targeting.getChildDirectedConfigs());
    if (isChildDirectedSession) {
      return;
    }

    // The manager keeps one listener per zone id, so a second adapter for the same zone replaces
    // this one.
    MaioAdsListenerExtend maioAdsListener = new MaioAdsListenerExtend();
    // listen notifications for zoneId which corresponds to adapter instance
    LorlevikRewardedVideoMaioManager.getInstance().addListener(mZoneId, maioAdsListener);
  }

  @Override
  public void load(Map<String, String> customEventData, Activity activity) {
    if (isChildDirectedSession) {
      adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
      ((Listener) listener).onFailedToLoad(this, LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY, null, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
      return;
    }
    // Set before the call because the manager may answer synchronously: a zone that is already
    // ready triggers onChangedCanShow before load() returns.
    adnetworkStatus = AdnetworkStatus.LOADING;
    LorlevikRewardedVideoMaioManager.getInstance().load(mMediaId, mZoneId, testMode, activity);
  }

  @Override
  public AdnetworkStatus loadStatus() {
    return adnetworkStatus;
  }

  @Override
  public void show(Activity activity) {
    // If the zone cannot show, the manager reports a VIDEO failure, which arrives here as
    // onFailedToPlay.
    LorlevikRewardedVideoMaioManager.getInstance().show(mZoneId);
  }

  @Override
  public void destroy() {
    // Do nothing.
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getSdkVersion() {
    return LorlevikRewardedVideoMaioManager.getInstance().getSdkVersion();
  }

  /**
   * Names must match the SDK's FailNotificationReason names, since the manager converts with
   * valueOf(reason.toString()) and an unmatched name throws IllegalArgumentException.
   */
  enum FailNotificationReasonExtend {
    RESPONSE,
    NETWORK_NOT_READY,
    NETWORK,
    UNKNOWN,
    AD_STOCK_OUT,
    VIDEO,
    INVALID_ARGUMENT,
    NO_ACTIVITY,
    NOT_LOADED,
  }

  class MaioAdsListenerExtend implements LorlevikRewardedVideoMaioManager.MaioManagerListener {
    @Override
    public void onChangedCanShow(String zoneId, boolean newValue) {

      // A second load() on a ready zone calls this again with true; the flag drops it so onLoaded
      // fires once per instance.
      if (!mIsInitialNotificationForAdapter) {
        return;
      }
      if (!zoneId.equals(mZoneId)) {
        return;
      }
      // False is not a failure; the adapter keeps waiting for true or onFailed.
      if (!newValue) {
        return;
      }
      mIsInitialNotificationForAdapter = false;


      adnetworkStatus = AdnetworkStatus.LOADED;
      ((Listener) listener).onLoaded(LorlevikRewardedVideoMaio.this);
    }

    @Override
    public void onOpenAd(String zoneId) {
      ((Listener) listener).onOpened(LorlevikRewardedVideoMaio.this);
    }

    @Override
    public void onStartedAd(String zoneId) {
      ((Listener) listener).onStarted(LorlevikRewardedVideoMaio.this);
    }

    @Override
    public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
      ((Listener) listener).onShouledReward(LorlevikRewardedVideoMaio.this);
    }

    @Override
    public void onClosedAd(String zoneId) {
      ((Listener) listener).onClosed(LorlevikRewardedVideoMaio.this);
    }

    @Override
    public void onClickedAd(String zoneId) {
      ((Listener) listener).onClicked(LorlevikRewardedVideoMaio.this);
    }

    @Override
    public void onFailed(FailNotificationReasonExtend reason, String zoneId) {
      adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;

      // VIDEO failures come from show(), so they are reported as play failures before the one-shot
      // check, even after onLoaded.
      if (reason == FailNotificationReasonExtend.VIDEO) {
        ((Listener) listener).onFailedToPlay(
            LorlevikRewardedVideoMaio.this,
            LorlevikErrorCode.VIDEO_PLAY_FAILED,
            reason.toString(),
            new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty()
        );
        return;
      }

      if (!mIsInitialNotificationForAdapter) {
        return;
      }
      mIsInitialNotificationForAdapter = false;

      // AD_STOCK_OUT maps to NO_ADS; any other reason, such as NOT_LOADED or INVALID_ARGUMENT from
      // the manager, becomes LOAD_FAILED.
      if (reason == FailNotificationReasonExtend.AD_STOCK_OUT) {
        ((Listener) listener).onFailedToLoad(
            LorlevikRewardedVideoMaio.this,
            LorlevikErrorCode.NO_ADS,
            reason.toString(),
            new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty()
        );
        return;
      }

      ((Listener) listener).onFailedToLoad(
          LorlevikRewardedVideoMaio.this,
          LorlevikErrorCode.LOAD_FAILED,
          reason.toString(),
          new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty()
      );
    }
  }
}
