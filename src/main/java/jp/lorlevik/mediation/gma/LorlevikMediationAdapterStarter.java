/*
 * Serves the starter variant of the mediation adapter. For each request it constructs a
 * StarterBannerLoader, BidLiftInterstitialStarterAd or BidLiftRewardedStarterAd with the
 * configuration and the load callback, calls load(), and leaves all further reporting to that
 * object. No loader is stored in a field, so consecutive requests share no state on the adapter.
 * Initialization succeeds at once, and the same fixed version is returned for adapter and SDK.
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

import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftInterstitialStarterAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftRewardedStarterAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.StarterBannerLoader;

public class LorlevikMediationAdapterStarter extends Adapter {

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        // Succeeds unconditionally; neither the context nor the mediation configurations are
        // inspected.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(final MediationBannerAdConfiguration mediationBannerAdConfiguration, final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // Unlike the optimizer banner path, StarterBannerLoader also passes ad request targeting,
        // built from the configuration, to its request call.
        final StarterBannerLoader starterBannerLoader = new StarterBannerLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        starterBannerLoader.load();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // The load callback goes to the constructor rather than being kept by the adapter, so only
        // the created object can complete the request.
        BidLiftInterstitialStarterAd bidLiftInterstitialStarterAd = new BidLiftInterstitialStarterAd(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        bidLiftInterstitialStarterAd.load();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        BidLiftRewardedStarterAd bidLiftRewardedStarterAd = new BidLiftRewardedStarterAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        bidLiftRewardedStarterAd.load();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Kept equal to getVersionInfo; both report 9.13.7.
        return new VersionInfo(9, 13, 7);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(9, 13, 7);
    }

}
