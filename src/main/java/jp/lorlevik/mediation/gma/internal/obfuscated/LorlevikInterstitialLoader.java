/*
 * Loads and shows one video interstitial for Google Mobile Ads. The constructor parses group and
 * unit IDs from the "parameter" server value. load() reports INVALID_SERVER_PARAMETER if that
 * result is null. Otherwise it resolves the activity, targeting and settings, obtains a
 * LorlevikVideoInterstitial, registers this object as its listener and starts loading. On
 * onLoaded, the load callback returns the interstitial callback, which the open, close and
 * play-failure events use. showAd therefore has to follow a successful load.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.Locale;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitial;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;

/**
 * Interstitial loader backed by LorlevikVideoInterstitial. The instance itself is the video listener.
 */
public class LorlevikInterstitialLoader implements MediationInterstitialAd, LorlevikVideoInterstitial.Listener {

    public final MediationInterstitialAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback;

    /**
     * Null until onLoaded runs. onOpened, onClosed and onFailedToPlay dereference it, so those
     * events assume a successful load came first.
     */
    public MediationInterstitialAdCallback interstitialCallback;
    public LorlevikVideoInterstitial videoInterstitial;

    public AdUnitIds adUnitIds;

    public LorlevikInterstitialLoader(final MediationInterstitialAdConfiguration configuration,
                                   final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        this.adUnitIds = AdapterUtils.parseGroupUnitParams(configuration.getServerParameters().getString("parameter"));
    }

    public void load() {
        if (adUnitIds == null) {
            loadCallback.onFailure("LorlevikErrorCode: " + LorlevikErrorCode.INVALID_SERVER_PARAMETER);
            return;
        }
        final LorlevikAdRequestTargeting targeting = AdapterUtils.getAdRequestTargeting(configuration);
        final Activity activity = AdapterUtils.getActivity(configuration.getContext());
        // Interstitial settings come from the mediation extras, separately from the targeting
        // built from the whole configuration.
        final LorlevikVideoInterstitialSettings settings = AdapterUtils.getInterstitialSettings(configuration.getMediationExtras());

        // The instance is obtained through the getInstance factory with the group ID, unit ID,
        // activity and settings. setListener is called before loadAd so that events raised by the
        // load have a listener to reach.
        videoInterstitial = LorlevikVideoInterstitial.getInstance(adUnitIds.getGroupId(), adUnitIds.getUnitId(), activity, settings);
        videoInterstitial.setListener(this);
        videoInterstitial.loadAd(targeting);
    }

    @Override
    public void showAd(Context context) {
        // Shows the instance created in load(), so load() must have run first.
        videoInterstitial.show();
        Log.d("InterstitialLoader", "lorlevik interstitial video is shown by custom event");
    }

    @Override
    public void onLoaded(String groupId, String unitId) {
        interstitialCallback = loadCallback.onSuccess(this);
    }

    @Override
    public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode lorlevikErrorCode) {
        // Example: groupId "g", unitId "u" and an error whose getCode() is 3 give "failed to load.
        // groupID: g, unitID: u, LorlevikErrorCode: 3". Locale.ROOT keeps the %d digits ASCII
        // whatever the device locale.
        String s = String.format(Locale.ROOT, "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d", groupId, unitId, lorlevikErrorCode.getCode());
        loadCallback.onFailure(s);
    }

    @Override
    public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode lorlevikErrorCode) {
        // Uses the same message text as a load failure, reported through the interstitial callback as a show failure.
        String s = String.format(Locale.ROOT, "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d", groupId, unitId, lorlevikErrorCode.getCode());
        interstitialCallback.onAdFailedToShow(s);
    }

    @Override
    public void onStarted(String groupId, String unitId) {

    }

    @Override
    public void onOpened(String groupId, String unitId) {
        interstitialCallback.onAdOpened();
    }

    @Override
    public void onClosed(String groupId, String unitId) {
        interstitialCallback.onAdClosed();
    }

}
