/*
 * Bridges one Google mediation interstitial request to a lorlevik bid-lift interstitial optimizer.
 * The constructor parses a three-part server parameter. load then either fails at once through the
 * load callback, or builds the optimizer with this object as its listener and starts loading. The
 * SDK's onLoaded event hands this object to the load callback and stores the returned ad callback,
 * which the opened, clicked, closed and play-failure handlers use afterwards. showAd uses the
 * optimizer created in load, so load must run first.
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

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoOptimizer;
import jp.lorlevik.fluctsdk.BidLiftVideoInterstitialOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;

/**
 * Adapts a lorlevik bid-lift interstitial optimizer to the Google mediation interstitial contract,
 * forwarding SDK listener events to the mediation callbacks.
 */
public class BidLiftInterstitialOptimizerAd implements MediationInterstitialAd,
                                                BidLiftFullscreenVideoOptimizer.Listener {
    public final MediationInterstitialAdConfiguration adConfiguration;
    public final MediationAdLoadCallback<MediationInterstitialAd,
            MediationInterstitialAdCallback> loadCallback;
    /**
     * Null until onLoaded runs; onOpened, onClicked and onClosed dereference it without a check.
     */
    public MediationInterstitialAdCallback adCallback;
    /**
     * Null when the "parameter" string did not split into exactly three values; load checks this
     * before doing anything else.
     */
    public BidLiftParams serverParams;
    public BidLiftVideoInterstitialOptimizer optimizer;

    public BidLiftInterstitialOptimizerAd(MediationInterstitialAdConfiguration adConfiguration,
            MediationAdLoadCallback<MediationInterstitialAd,
                    MediationInterstitialAdCallback> mediationAdLoadCallback) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = mediationAdLoadCallback;
        // Parsing happens at construction, but a malformed parameter is only reported once load is
        // called.
        serverParams = AdapterUtils.parseLorlevikPlacementParams(
                adConfiguration.getServerParameters().getString("parameter"));
    }

    public void load() {
        if (serverParams == null) {
            // Returning here leaves optimizer null.
            loadCallback.onFailure("LorlevikErrorCode: " + LorlevikErrorCode.INVALID_SERVER_PARAMETER);
            return;
        }

        LorlevikAdRequestTargeting targeting = AdapterUtils.getAdRequestTargeting(adConfiguration);
        // A non-Activity context throws IllegalArgumentException out of load instead of going to
        // loadCallback.
        Activity activity = AdapterUtils.getActivity(adConfiguration.getContext());
        Bundle interstitialSettings = adConfiguration.getMediationExtras();
        LorlevikVideoInterstitialSettings settings = AdapterUtils.getInterstitialSettings(interstitialSettings);
        // The optimizer takes this object as its listener, so the SDK's events arrive in the
        // overrides below.
        optimizer = new BidLiftVideoInterstitialOptimizer(
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                serverParams.getPlacementId(),
                this,
                settings,
                activity);
        optimizer.load(activity, targeting);
    }

    @Override
    public void showAd(Context context) {
        optimizer.show(context);
        Log.d("InterstitialLoader", "lorlevik interstitial video is shown by bid lift");
    }

    @Override
    public void onClosed() {
        adCallback.onAdClosed();
    }

    @Override
    public void onClicked() {
        // A click is reported as leaving the application; no separate click event is sent.
        adCallback.onAdLeftApplication();
    }

    @Override
    public void onLoaded() {
        // onSuccess returns the callback for the later show-time events, so it must be stored
        // before any of them arrive.
        adCallback = loadCallback.onSuccess(this);
    }

    @Override
    public void onFailedToLoad(String groupId, LorlevikErrorCode errorCode) {
        // The message uses the ids parsed from the server parameter, not the groupId argument the
        // SDK passes in.
        String errorMsg = String.format(
                Locale.ROOT,
                "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                errorCode.getCode());
        loadCallback.onFailure(errorMsg);
    }

    /**
     * Start and reward events have no interstitial counterpart here and are ignored.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onFailedToPlay(String unitId, LorlevikErrorCode errorCode) {
        // Unlike onFailedToLoad, this message takes the unit id from the SDK's argument.
        String errorMsg = String.format(
                Locale.ROOT,
                "%s, LorlevikErrorCode: %d",
                unitId,
                errorCode.getCode());
        // Play failures after a successful load go to adCallback; otherwise to the load callback.
        if (adCallback != null) {
            adCallback.onAdFailedToShow(errorMsg);
        } else {
            loadCallback.onFailure(errorMsg);
        }
    }

    @Override
    public void onOpened() {
        adCallback.onAdOpened();
    }

    @Override
    public void onShouldReward() {
    }
}
