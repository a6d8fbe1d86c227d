/*
 * Loads one banner through LorlevikAdView and serves as both the Google Mobile Ads banner and the
 * view's listener. The constructor parses group and unit IDs from the "parameter" server value.
 * load() fails fast with INVALID_SERVER_PARAMETER when that parse yields null; otherwise it builds
 * the view with the requested size and targeting and starts loading. View events then drive the
 * callbacks: onLoaded hands this object to the load callback and stores the banner callback it
 * returns, which later click events use.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;

public class LorlevikBannerLoader implements MediationBannerAd, LorlevikAdView.Listener {

    public final MediationBannerAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;

    public MediationBannerAdCallback bannerAdCallback;

    public LorlevikAdView adView;

    public AdUnitIds adUnitIds;

    public LorlevikBannerLoader(final MediationBannerAdConfiguration configuration,
                             final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        adUnitIds = AdapterUtils.parseGroupUnitParams(configuration.getServerParameters().getString("parameter"));
    }

    public void load() {
        if (adUnitIds == null) {
            loadCallback.onFailure("LorlevikErrorCode: " + LorlevikErrorCode.INVALID_SERVER_PARAMETER);
            return;
        }
        LorlevikAdRequestTargeting targeting = AdapterUtils.getAdRequestTargeting(configuration);
        AdSize adSize = configuration.getAdSize();
        adView = new LorlevikAdView(configuration.getContext(), adUnitIds.getGroupId(), adUnitIds.getUnitId(),
                Integer.valueOf(adSize.getWidth()), Integer.valueOf(adSize.getHeight()), targeting, this);
        adView.loadAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onLoaded() {
        // bannerAdCallback is assigned only here, so onLeftApplication relies on onLoaded having
        // run first.
        bannerAdCallback = loadCallback.onSuccess(this);
        // An impression is reported immediately on load success rather than on a separate display
        // event.
        bannerAdCallback.reportAdImpression();
    }

    @Override
    public void onFailedToLoad(final LorlevikErrorCode lorlevikErrorCode) {
        loadCallback.onFailure("LorlevikErrorCode: " + lorlevikErrorCode);
    }

    @Override
    public void onUnloaded() {
        // Clearing the view makes getView() return null after the ad is unloaded.
        adView = null;
    }

    @Override
    public void onLeftApplication() {
        bannerAdCallback.reportAdClicked();
        bannerAdCallback.onAdLeftApplication();
    }

}
