/*
 * Routes each Google Mobile Ads mediation request to a loader for its format. The SDK calls
 * loadBannerAd, loadInterstitialAd or loadRewardedAd, and the adapter builds a loader from the
 * configuration and load callback it was given, then starts it. That loader reports success or
 * failure straight back through the callback. Initialization does no work and succeeds at once, so
 * a load call has no setup step to wait for. The adapter version and the SDK version are reported
 * as the same fixed triple.
 */
package jp.lorlevik.mediation.gma;

import android.content.Context;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikBannerLoader;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikInterstitialLoader;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikRewardedVideoAd;

/**
 * Google Mobile Ads mediation adapter that hands each ad format to its own Lorlevik loader. Each
 * loader is kept in a field so the newest request per format stays referenced while its listener
 * callbacks arrive.
 */
public class LorlevikMediationAdapter extends Adapter {
    /**
     * Replaced on every loadBannerAd call, so a second banner request on the same adapter instance
     * drops the adapter's reference to the first loader.
     */
    private LorlevikBannerLoader lorlevikMediationBannerCustomEventLoader;
    private LorlevikInterstitialLoader lorlevikMediationInterstitialCustomEventLoader;
    private LorlevikRewardedVideoAd lorlevikMediationRewardedCustomEventLoader;

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        // Succeeds without reading the context or the configuration list. Server parameters are
        // parsed later, once per request, by each loader.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(final MediationBannerAdConfiguration mediationBannerAdConfiguration, final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // The loader parses its server parameter in its constructor, so a bad parameter shows up
        // as a failure only once load() runs.
        lorlevikMediationBannerCustomEventLoader = new LorlevikBannerLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        lorlevikMediationBannerCustomEventLoader.load();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        lorlevikMediationInterstitialCustomEventLoader = new LorlevikInterstitialLoader(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        lorlevikMediationInterstitialCustomEventLoader.load();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        lorlevikMediationRewardedCustomEventLoader = new LorlevikRewardedVideoAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        lorlevikMediationRewardedCustomEventLoader.load();
    }

    @Override
    public VersionInfo getVersionInfo() {
        // Both version methods return 9.13.7; changing one without the other makes the adapter and
        // SDK versions disagree.
        return new VersionInfo(9, 13, 7);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(9, 13, 7);
    }
}
