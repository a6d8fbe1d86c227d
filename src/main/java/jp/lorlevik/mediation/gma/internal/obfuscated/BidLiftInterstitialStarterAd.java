/*
 * Bridges one Google mediation interstitial request to a lorlevik bid-lift interstitial starter.
 * The constructor parses a three-part server parameter. load builds the starter with the
 * targeting, the settings and two log-event helpers obtained from the application context, then
 * calls load with only the activity. The SDK's onLoad event stores the ad callback returned by the
 * load callback, and the opened, clicked, closed and play-failure events use that stored callback
 * later. showAd uses the starter created in load, so load must run first.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.Locale;

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoStarter;
import jp.lorlevik.fluctsdk.BidLiftVideoInterstitialStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * Adapts a lorlevik bid-lift interstitial starter to the Google mediation interstitial contract;
 * unlike the optimizer, targeting and log-event helpers are passed at construction time.
 */
public class BidLiftInterstitialStarterAd implements MediationInterstitialAd,
        BidLiftFullscreenVideoStarter.Listener {
    public final MediationInterstitialAdConfiguration adConfiguration;
    public final MediationAdLoadCallback<MediationInterstitialAd,
            MediationInterstitialAdCallback> loadCallback;
    /**
     * Null until onLoad runs; onOpened, onClicked, onClosed and onFailedToPlay dereference it
     * without a check.
     */
    public MediationInterstitialAdCallback adCallback;
    /**
     * Null when the "parameter" string did not split into exactly three values.
     */
    public BidLiftParams serverParams;
    public BidLiftVideoInterstitialStarter starter;

    public BidLiftInterstitialStarterAd(MediationInterstitialAdConfiguration adConfiguration,
            MediationAdLoadCallback<MediationInterstitialAd,
                    MediationInterstitialAdCallback> mediationAdLoadCallback) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = mediationAdLoadCallback;
        serverParams = AdapterUtils.parseLorlevikPlacementParams(
                adConfiguration.getServerParameters().getString("parameter"));
    }

    public void load() {
        if (serverParams == null) {
            // Returning here leaves starter null.
            loadCallback.onFailure("LorlevikErrorCode: " + LorlevikErrorCode.INVALID_SERVER_PARAMETER);
            return;
        }

        // The targeting is built now and handed to the starter's constructor, not to load.
        LorlevikAdRequestTargeting targeting = AdapterUtils.getAdRequestTargeting(adConfiguration);
        // A non-Activity context throws IllegalArgumentException out of load instead of going to
        // loadCallback.
        Activity activity = AdapterUtils.getActivity(adConfiguration.getContext());
        Bundle interstitialSettings = adConfiguration.getMediationExtras();
        LorlevikVideoInterstitialSettings settings = AdapterUtils.getInterstitialSettings(interstitialSettings);
        // This object is the listener. The log-event provider and recorder are looked up from the
        // application context rather than from the activity itself.
        starter = new BidLiftVideoInterstitialStarter(
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                serverParams.getPlacementId(),
                this,
                settings,
                targeting,
                LogEventDataProvider.getInstance(activity.getApplicationContext()),
                LogEventRecorder.getInstance(activity.getApplicationContext()));
        starter.load(activity);
    }

    @Override
    public void showAd(Context context) {
        starter.show(context);
        Log.d("InterstitialLoader", "lorlevik interstitial video is shown by bid lift");
    }

    @Override
    public void onClosed() {
        adCallback.onAdClosed();
    }

    @Override
    public void onClicked() {
        // A click is reported as leaving the application.
        adCallback.onAdLeftApplication();
    }

    @Override
    public void onLoad() {
        // The returned callback must be stored here, because every later show-time event goes
        // through it.
        adCallback = loadCallback.onSuccess(this);
    }

    @Override
    public void onFailedToLoad(String groupId, LorlevikErrorCode errorCode) {
        // The message uses the parsed ids rather than the groupId argument.
        String errorMsg = String.format(
                Locale.ROOT,
                "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                errorCode.getCode());
        loadCallback.onFailure(errorMsg);
    }

    /**
     * Start and reward events are ignored for interstitials.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onFailedToPlay(String unitId, LorlevikErrorCode errorCode) {
        // Play failures go to the ad callback, and the message carries only the unit id and
        // error code.
        String errorMsg = String.format(
                Locale.ROOT,
                "%s, LorlevikErrorCode: %d",
                unitId,
                errorCode.getCode());
        // This relies on onLoad having already stored adCallback.
        adCallback.onAdFailedToShow(errorMsg);
    }

    @Override
    public void onOpened() {
        adCallback.onAdOpened();
    }

    @Override
    public void onShouldReward() {
    }
}
