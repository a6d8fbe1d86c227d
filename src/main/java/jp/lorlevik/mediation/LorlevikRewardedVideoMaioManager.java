/*
 * Owns the single MaioAds session shared by LorlevikRewardedVideoMaio adapters and routes its
 * callbacks to the adapter registered for each zone id. getInstance() lazily builds the instance
 * around an IDependency that forwards to MaioAds static methods; the package constructor accepts
 * any other IDependency. The first load() with a media id only initializes the SDK and returns, so
 * that adapter's outcome arrives later through MaioAdsListener; later loads check canShow at once
 * and answer synchronously. A failure removes the zone's listener, so further events for that zone
 * are dropped.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import jp.obvanex.sdk.android.FailNotificationReason;
import jp.obvanex.sdk.android.MaioAds;
import jp.obvanex.sdk.android.MaioAdsListenerInterface;

class LorlevikRewardedVideoMaioManager {
  static LorlevikRewardedVideoMaioManager sInstance;
  static LorlevikRewardedVideoMaioManager getInstance() {
    if (sInstance == null) {
      sInstance = new LorlevikRewardedVideoMaioManager(
          new IDependency() {
            @Override
            public void setAdTestMode(boolean isTestMode) {
              MaioAds.setAdTestMode(isTestMode);
            }

            @Override
            public void init(Activity activity, String mediaId, final MaioAdsListenerInterface listener) {
              MaioAds.init(activity, mediaId, listener);
            }

            @Override
            public boolean canShow(String zoneId) {
              return MaioAds.canShow(zoneId);
            }

            @Override
            public void show(String zoneId) {
              MaioAds.show(zoneId);
            }

            @Override
            public String getSdkVersion() {
              return MaioAds.getSdkVersion();
            }
          }
          );
    }
    return sInstance;
  }

  /**
   * One SDK listener for all zones; it is passed to init once and dispatches by zone id.
   */
  private final MaioAdsListener mMaioListener = new MaioAdsListener();

  // key: zoneId
  private Map<String, LorlevikRewardedVideoMaio.MaioAdsListenerExtend> mMaioAdsListenerExtends = new HashMap<>();
  /**
   * Set once the first load with a media id starts SDK init; it never resets.
   */
  private Boolean mIsInitialized = false;

  interface IDependency {
    void setAdTestMode(boolean isTestMode);
    void init(Activity activity, String mediaId, MaioAdsListenerInterface listener);
    boolean canShow(String zoneId);
    void show(String zoneId);
    String getSdkVersion();
  }

  private final IDependency deps;

  LorlevikRewardedVideoMaioManager(IDependency deps) {
    this.deps = deps;
  }

  class MaioAdsListener implements MaioAdsListenerInterface {

    @Override
    public void onInitialized() {
      // Intentionally empty.
    }

    @Override
    public void onChangedCanShow(String zoneId, boolean newValue) {
      // Looks up through getInstance() rather than the enclosing manager, and ignores zones with
      // no registered adapter.
      LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = LorlevikRewardedVideoMaioManager.getInstance().mMaioAdsListenerExtends.get(zoneId);
      if (listener != null) {
        listener.onChangedCanShow(zoneId, newValue);
      }
    }

    @Override
    public void onOpenAd(String zoneId) {
      LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = LorlevikRewardedVideoMaioManager.getInstance().mMaioAdsListenerExtends.get(zoneId);
      if (listener != null) {
        listener.onOpenAd(zoneId);
      }
    }

    @Override
    public void onStartedAd(String zoneId) {
      LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = LorlevikRewardedVideoMaioManager.getInstance().mMaioAdsListenerExtends.get(zoneId);
      if (listener != null) {
        listener.onStartedAd(zoneId);
      }
    }

    @Override
    public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
      LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = LorlevikRewardedVideoMaioManager.getInstance().mMaioAdsListenerExtends.get(zoneId);
      if (listener != null) {
        listener.onFinishedAd(playTime, skipped, duration, zoneId);
      }
    }

    @Override
    public void onClickedAd(String zoneId) {
      LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = LorlevikRewardedVideoMaioManager.getInstance().mMaioAdsListenerExtends.get(zoneId);
      if (listener != null) {
        listener.onClickedAd(zoneId);
      }
    }

    @Override
    public void onClosedAd(String zoneId) {
      LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = LorlevikRewardedVideoMaioManager.getInstance().mMaioAdsListenerExtends.get(zoneId);
      if (listener != null) {
        listener.onClosedAd(zoneId);
      }
    }

    @Override
    public void onFailed(FailNotificationReason reason, String zoneId) {
      LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = LorlevikRewardedVideoMaioManager.getInstance().mMaioAdsListenerExtends.get(zoneId);
      if (listener != null) {
        // The SDK reason is converted by name into the adapter's enum, then the zone's listener is
        // removed so later events for it are not forwarded.
        listener.onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.valueOf(reason.toString()), zoneId);
        mMaioAdsListenerExtends.remove(zoneId);
      }
    }
  }

  public interface MaioManagerListener {
    void onChangedCanShow(String zoneId, boolean newValue);
    void onOpenAd(String zoneId);
    void onStartedAd(String zoneId);
    void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId);
    void onClickedAd(String zoneId);
    void onClosedAd(String zoneId);
    void onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend reason, String zoneId);
  }

  void addListener(String zoneId, LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener) {
    // Replaces any listener already registered for the zone.
    mMaioAdsListenerExtends.put(zoneId, listener);
  }

  void load(String mediaId, String zoneId, Boolean isTestMode, Activity activity) {
    // Here is a immediately error checking.
    if (mediaId == null || mediaId.isEmpty()) {
      // A null or empty media id fails at once: each registered adapter receives INVALID_ARGUMENT,
      // reported as LOAD_FAILED if it has no load outcome yet.
      for (Map.Entry<String, LorlevikRewardedVideoMaio.MaioAdsListenerExtend> entry : mMaioAdsListenerExtends.entrySet()) {
        entry.getValue().onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.INVALID_ARGUMENT, zoneId);
      }
      return;
    }

    if (!mIsInitialized) {
      mIsInitialized = true;
      // Test mode is applied before init and only on the first load, so later testMode values and
      // media ids have no effect on the SDK.
      deps.setAdTestMode(isTestMode);
      deps.init(activity, mediaId, mMaioListener);
      return;
    }

    // After initialization, a zone without a registered adapter is ignored.
    LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = mMaioAdsListenerExtends.get(zoneId);
    if (listener == null) {
      return;
    }

    // Here is a immediately error checking.
    if (!deps.canShow(zoneId)) {
      // NOT_LOADED reaches the adapter as LOAD_FAILED; removing the entry stops further events for
      // this zone reaching it.
      listener.onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.NOT_LOADED, zoneId);
      mMaioAdsListenerExtends.remove(zoneId);
      return;
    }

    // OK, we can show official ad
    listener.onChangedCanShow(zoneId, true);
  }

  void show(String zoneId) {
    // Plays only when the SDK reports the zone ready; otherwise the adapter gets a VIDEO failure,
    // reported as a play failure, and is unregistered.
    if (deps.canShow(zoneId)) {
      deps.show(zoneId);
      return;
    }

    LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = mMaioAdsListenerExtends.get(zoneId);
    if (listener != null) {
      listener.onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.VIDEO, zoneId);
      mMaioAdsListenerExtends.remove(zoneId);
    }
  }

  String getSdkVersion() {
    return deps.getSdkVersion();
  }
}
