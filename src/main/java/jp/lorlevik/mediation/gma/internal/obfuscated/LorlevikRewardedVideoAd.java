/*
 * Bridges one Google mediation rewarded request to lorlevik's rewarded video. Unlike the bid-lift
 * adapters, it parses a two-part server parameter holding a group id and a unit id. load fetches a
 * rewarded video through getInstance with those ids, the activity and the settings, registers this
 * object as its listener and starts loading with the targeting. Each SDK event is passed, with the
 * current adCallback or loadCallback, to a RewardedCallbackRelay. onLoaded stores the returned ad
 * callback for the later events, and showAd shows only when the video reports a loaded ad.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.Locale;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;

/**
 * Adapts lorlevik's rewarded video to the Google mediation rewarded contract, routing every SDK event
 * through a RewardedCallbackRelay.
 */
public class LorlevikRewardedVideoAd implements MediationRewardedAd, LorlevikRewardedVideo.Listener {
    public final MediationRewardedAdConfiguration adConfiguration;
    public final MediationAdLoadCallback<MediationRewardedAd,
            MediationRewardedAdCallback> loadCallback;
    /**
     * Null until onLoaded runs; events that arrive earlier hand the relay null.
     */
    public MediationRewardedAdCallback adCallback;
    /**
     * Null when the "parameter" string did not split into exactly two values.
     */
    public AdUnitIds serverParams;
    public LorlevikRewardedVideo rewardedVideo;
    public final RewardedCallbackRelay callbackRelay;

    public LorlevikRewardedVideoAd(MediationRewardedAdConfiguration adConfiguration,
            MediationAdLoadCallback<MediationRewardedAd,
                    MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = mediationAdLoadCallback;
        serverParams = AdapterUtils.parseGroupUnitParams(
                adConfiguration.getServerParameters().getString("parameter"));
        // Created with this adapter once, at construction, and used by every listener method.
        callbackRelay = new RewardedCallbackRelay(this);
    }

    public void load() {
        if (serverParams == null) {
            loadCallback.onFailure("LorlevikErrorCode: " + LorlevikErrorCode.INVALID_SERVER_PARAMETER);
            return;
        }

        LorlevikAdRequestTargeting targeting = AdapterUtils.getAdRequestTargeting(adConfiguration);
        Activity activity = AdapterUtils.getActivity(adConfiguration.getContext());
        Bundle rewardedSettings = adConfiguration.getMediationExtras();
        // The class loader must be set before the bundle's parcelables are read, or unmarshalling
        // the lorlevik types can fail.
        rewardedSettings.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        // getRewardedSettings sets the bundle's class loader again before it reads "settings", and
        // builds default settings with the test flag when none are present.
        LorlevikRewardedVideoSettings settings = AdapterUtils.getRewardedSettings(adConfiguration);
        rewardedVideo =
                LorlevikRewardedVideo.getInstance(
                        serverParams.getGroupId(),
                        serverParams.getUnitId(),
                        activity,
                        settings);
        // The listener is registered before loadAd, so the load's result events can reach this
        // object.
        rewardedVideo.setListener(this);
        rewardedVideo.loadAd(targeting);
    }

    @Override
    public void showAd(Context context) {
        // rewardedVideo is null when load has not run or stopped at the parameter check;
        // isAdLoaded covers a video that exists but is not ready yet.
        if (rewardedVideo == null || !rewardedVideo.isAdLoaded()) {
            String errorMessage = String.format(Locale.ROOT, "failed to show. " +
                            "reward video not ready yet. groupID: %s, unitID: %s",
                    serverParams.getGroupId(), serverParams.getUnitId());
            adCallback.onAdFailedToShow(errorMessage);
            return;
        }
        // Unlike the bid-lift adapters, show takes no context; the activity given at load is the
        // one the video was created with.
        rewardedVideo.show();
        Log.d("RewardedLoader", "lorlevik rewarded video is shown by custom event");
    }

    @Override
    public void onClosed(String groupId, String unitId) {
        callbackRelay.notifyAdClosed(adCallback);
    }

    @Override
    public void onStarted(String groupId, String unitId) {
        callbackRelay.notifyVideoStart(adCallback);
    }

    @Override
    public void onLoaded(String groupId, String unitId) {
        // The returned callback must be stored here, because the opened, started, reward and close
        // events go through it.
        adCallback = callbackRelay.notifyLoadSuccess(loadCallback);
    }

    @Override
    public void onOpened(String groupId, String unitId) {
        callbackRelay.notifyAdOpened(adCallback);
    }

    @Override
    public void onShouldReward(String groupId, String unitId) {
        callbackRelay.notifyRewardEarned(adCallback);
    }

    @Override
    public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
        // Here the ids come from the SDK's callback arguments, not from serverParams as in the
        // bid-lift adapters.
        String errorMsg = String.format(
                Locale.ROOT,
                "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                groupId,
                unitId,
                errorCode.getCode());
        callbackRelay.notifyLoadFailed(loadCallback, errorMsg);
    }

    @Override
    public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
        // The play failure goes to the ad callback through the relay, with the same id format as
        // the load failure.
        String errorMsg = String.format(
                Locale.ROOT,
                "failed to play. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                groupId,
                unitId,
                errorCode.getCode());
        callbackRelay.notifyShowFailed(adCallback, errorMsg);
    }
}
