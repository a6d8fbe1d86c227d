/*
 * Serves the optimizer variant of the mediation adapter. Each load call builds a fresh
 * OptimizerBannerLoader, BidLiftInterstitialOptimizerAd or BidLiftRewardedOptimizerAd from the
 * request's configuration and load callback, then starts it. That object then answers the Google
 * Mobile Ads callback itself. Unlike LorlevikMediationAdapter, the loaders are held only in local
 * variables, so the adapter keeps no per-format state between requests. Initialization succeeds at
 * once, and both version methods return the same fixed value.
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

import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftInterstitialOptimizerAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftRewardedOptimizerAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.OptimizerBannerLoader;

public class LorlevikMediationAdapterOptimizer extends Adapter {

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        // No setup is done here; any parameter problem is reported later as a load failure by the
        // loader for that request.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(final MediationBannerAdConfiguration mediationBannerAdConfiguration, final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // The banner loader parses the server parameter when it is constructed. If parsing yields
        // null, load() reports INVALID_SERVER_PARAMETER instead of requesting an ad.
        OptimizerBannerLoader optimizerBannerLoader = new OptimizerBannerLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        optimizerBannerLoader.load();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // Only the constructor and load() of the interstitial object are used here. Its result
        // arrives through mediationAdLoadCallback, not through a return value.
        BidLiftInterstitialOptimizerAd bidLiftInterstitialOptimizerAd = new BidLiftInterstitialOptimizerAd(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        bidLiftInterstitialOptimizerAd.load();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        BidLiftRewardedOptimizerAd bidLiftRewardedOptimizerAd = new BidLiftRewardedOptimizerAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        bidLiftRewardedOptimizerAd.load();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Matches getVersionInfo, so the adapter and SDK versions are reported as the same 9.13.7.
        return new VersionInfo(9, 13, 7);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(9, 13, 7);
    }

}
