/*
 * Bridges one Google mediation rewarded request to a lorlevik bid-lift rewarded optimizer. The
 * constructor parses a three-part server parameter and creates a RewardedCallbackRelay for this
 * object. load builds an anonymous listener whose handlers pass each SDK event, together with the
 * current adCallback or loadCallback, to the relay. It then creates the optimizer and starts
 * loading. onLoaded stores the ad callback returned through the relay, and later events read that
 * field when they fire. showAd checks that the optimizer exists and has an ad before showing it.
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

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoOptimizer;
import jp.lorlevik.fluctsdk.BidLiftRewardedVideoOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;

/**
 * Adapts a lorlevik bid-lift rewarded optimizer to the Google mediation rewarded contract through an
 * anonymous listener, so the class itself implements no SDK listener.
 */
public class BidLiftRewardedOptimizerAd implements MediationRewardedAd {
    public final MediationRewardedAdConfiguration adConfiguration;
    public final MediationAdLoadCallback<MediationRewardedAd,
            MediationRewardedAdCallback> loadCallback;
    /**
     * The listener reads this field each time an event fires rather than capturing it, so it sees
     * the value onLoaded stored; before that the relay receives null.
     */
    public MediationRewardedAdCallback adCallback;
    public BidLiftParams serverParams;
    public BidLiftRewardedVideoOptimizer optimizer;
    /**
     * Every listener event goes through this relay instead of calling the mediation callbacks
     * directly.
     */
    public final RewardedCallbackRelay callbackRelay;

    public BidLiftRewardedOptimizerAd(MediationRewardedAdConfiguration adConfiguration,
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
        // class's loader, before it reads.
        rewardedSettings.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        LorlevikRewardedVideoSettings settings = AdapterUtils.getRewardedSettings(adConfiguration);
        // An anonymous listener is used because this class does not implement the optimizer's
        // listener interface itself.
        BidLiftFullscreenVideoOptimizer.Listener listener = new BidLiftFullscreenVideoOptimizer.Listener() {

            @Override
            public void onClosed() {
                callbackRelay.notifyAdClosed(adCallback);
            }

            @Override
            public void onStarted() {
                callbackRelay.notifyVideoStart(adCallback);
            }

            @Override
            public void onLoaded() {
                // The callback returned through the relay becomes the target of every later
                // show-time event.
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
                // The SDK's unitId argument is ignored; the message is built from the parsed group
                // and unit ids.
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
                // Built the same way as the load-failure message, but it goes to the ad callback
                // through the relay.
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
        optimizer = new BidLiftRewardedVideoOptimizer(
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                serverParams.getPlacementId(),
                listener,
                settings,
                activity);
        // The targeting is passed at load time, unlike the starter adapters, which take it at
        // construction.
        optimizer.load(activity, targeting);
    }

    @Override
    public void showAd(Context context) {
        // optimizer is null when load has not run or stopped at the parameter check; isAdLoaded
        // covers an optimizer that exists but is not ready yet.
        if (optimizer == null || !optimizer.isAdLoaded()) {
            String errorMessage = String.format(Locale.ROOT, "failed to show. " +
                            "reward video not ready yet. groupID: %s, unitID: %s",
                    serverParams.getGroupId(), serverParams.getUnitId());
            // The failure is reported on adCallback, which is set only after a successful load.
            adCallback.onAdFailedToShow(errorMessage);
            return;
        }
        optimizer.show(context);
        Log.d("RewardedOptimizer", "lorlevik rewarded video is shown by bid lift");
    }
}
