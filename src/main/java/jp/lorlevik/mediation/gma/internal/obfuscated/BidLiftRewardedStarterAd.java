/*
 * Bridges one Google mediation rewarded request to a lorlevik bid-lift rewarded starter. The
 * constructor parses a three-part server parameter and creates a RewardedCallbackRelay for this
 * object. load builds an anonymous listener that passes each SDK event, together with the current
 * adCallback or loadCallback, to the relay. It then creates the starter with the settings, the
 * targeting and log-event helpers from the application context, and calls load with the activity.
 * The SDK's onLoad event stores the ad callback. showAd refuses to show until the starter reports
 * a loaded ad.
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

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoStarter;
import jp.lorlevik.fluctsdk.BidLiftRewardedVideoStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * Adapts a lorlevik bid-lift rewarded starter to the Google mediation rewarded contract; the
 * anonymous listener forwards every event through RewardedCallbackRelay.
 */
public class BidLiftRewardedStarterAd implements MediationRewardedAd {
    public final MediationRewardedAdConfiguration adConfiguration;
    public final MediationAdLoadCallback<MediationRewardedAd,
            MediationRewardedAdCallback> loadCallback;
    /**
     * Null until the listener's onLoad runs; the other handlers read the field when they fire, so
     * earlier events hand the relay null.
     */
    public MediationRewardedAdCallback adCallback;
    /**
     * Null when the "parameter" string did not split into exactly three values; load stops there
     * without creating the starter.
     */
    public BidLiftParams serverParams;
    public BidLiftRewardedVideoStarter starter;
    /**
     * Created once per adapter and shared by every handler of the listener built in load.
     */
    public final RewardedCallbackRelay callbackRelay;

    public BidLiftRewardedStarterAd(MediationRewardedAdConfiguration adConfiguration,
            MediationAdLoadCallback<MediationRewardedAd,
                    MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = mediationAdLoadCallback;
        serverParams = AdapterUtils.parseLorlevikPlacementParams(
                adConfiguration.getServerParameters().getString("parameter"));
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
        // getRewardedSettings sets the class loader on this same bundle again, with the settings
        // class's loader, before reading "settings".
        rewardedSettings.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        LorlevikRewardedVideoSettings settings = AdapterUtils.getRewardedSettings(adConfiguration);
        // The starter's listener signals success through onLoad, not onLoaded as the optimizer's
        // does.
        BidLiftFullscreenVideoStarter.Listener listener = new BidLiftFullscreenVideoStarter.Listener() {

            @Override
            public void onClosed() {
                callbackRelay.notifyAdClosed(adCallback);
            }

            @Override
            public void onStarted() {
                callbackRelay.notifyVideoStart(adCallback);
            }

            @Override
            public void onLoad() {
                // The callback returned here is stored so that the opened, started, reward, click,
                // close and play-failure events can reach it.
                adCallback = callbackRelay.notifyLoadSuccess(loadCallback);
            }

            @Override
            public void onOpened() {
                callbackRelay.notifyAdOpened(adCallback);
            }

            @Override
            public void onShouldReward() {
                callbackRelay.notifyRewardEarned(adCallback);
            }

            @Override
            public void onFailedToLoad(String unitId, LorlevikErrorCode errorCode) {
                // The SDK's unitId argument is not used; the message is built from the parsed
                // group and unit ids.
                String errorMsg = String.format(
                        Locale.ROOT,
                        "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                        serverParams.getGroupId(),
                        serverParams.getUnitId(),
                        errorCode.getCode());
                callbackRelay.notifyLoadFailed(loadCallback, errorMsg);
            }

            @Override
            public void onFailedToPlay(String unitId, LorlevikErrorCode errorCode) {
                // Same format as the load-failure message except for the prefix, and it is sent to
                // the ad callback.
                String errorMsg = String.format(
                        Locale.ROOT,
                        "failed to play. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                        serverParams.getGroupId(),
                        serverParams.getUnitId(),
                        errorCode.getCode());
                callbackRelay.notifyShowFailed(adCallback, errorMsg);
            }

            @Override
            public void onClicked() {
                callbackRelay.notifyAdClicked(adCallback);
            }
        };
        // Unlike the optimizer, the starter receives the targeting and both log-event helpers
        // here, so load needs only the activity.
        starter = new BidLiftRewardedVideoStarter(
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                serverParams.getPlacementId(),
                listener,
                settings,
                targeting,
                LogEventDataProvider.getInstance(activity.getApplicationContext()),
                LogEventRecorder.getInstance(activity.getApplicationContext()));
        starter.load(activity);
    }

    @Override
    public void showAd(Context context) {
        // starter is null when load has not run or stopped at the parameter check; isAdLoaded
        // covers a starter that exists but is not ready yet.
        if (starter == null || !starter.isAdLoaded()) {
            String errorMessage = String.format(Locale.ROOT, "failed to show. " +
                            "reward video not ready yet. groupID: %s, unitID: %s",
                    serverParams.getGroupId(), serverParams.getUnitId());
            // Reported on adCallback, which is set only after onLoad.
            adCallback.onAdFailedToShow(errorMessage);
            return;
        }
        starter.show(context);
        Log.d("RewardedStarter", "lorlevik rewarded video is shown by bid lift");
    }
}
