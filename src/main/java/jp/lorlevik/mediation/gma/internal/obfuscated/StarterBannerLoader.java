/*
 * Loads one banner through BidLiftBannerStarter for Google Mobile Ads. The constructor parses
 * group, BidLift and unit IDs from the "parameter" server value. load() reports
 * INVALID_SERVER_PARAMETER when that yields null. Otherwise it builds ad request targeting from
 * the configuration, creates the starter with the IDs and the listener, and requests an ad of the
 * configured width and height. The listener receives the loaded view, stores it for getView(), and
 * obtains the banner callback used later for click reporting.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import jp.lorlevik.fluctsdk.BidLiftBannerStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Starterのバナーローダー。
 */
public class StarterBannerLoader implements MediationBannerAd{

    /** アドマブのロードコールバック */
    public final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;

    /** アドマブのバナーコールバック */
    public MediationBannerAdCallback bannerAdCallback;

    /** 取得した広告ビュー */
    public LorlevikAdView adView;

    /** BidLift バナースターター */
    public BidLiftBannerStarter starter;

    /** 広告設定 */
    public final MediationBannerAdConfiguration configuration;

    /** サーバーパラメータから取得したID */
    public BidLiftParams bidLiftParams;

    /** リスナー。*/
    public final BidLiftBannerStarter.Listener listener = new BidLiftBannerStarter.Listener() {
        @Override
        public void onLoaded(LorlevikAdView adView) {
            // Assigning the view before onSuccess means getView() is non-null by the time this
            // object reaches the load callback.
            StarterBannerLoader.this.adView = adView;
            StarterBannerLoader.this.bannerAdCallback = loadCallback.onSuccess(StarterBannerLoader.this);
            // The impression is reported at load success. bannerAdCallback stays null until this
            // point and is used by onLeftApplication afterwards.
            bannerAdCallback.reportAdImpression();
        }

        @Override
        public void onFailedToLoad(LorlevikErrorCode lorlevikErrorCode) {
            loadCallback.onFailure("LorlevikErrorCode: " + lorlevikErrorCode);
        }

        @Override
        public void onLeftApplication() {
            bannerAdCallback.reportAdClicked();
            bannerAdCallback.onAdLeftApplication();
        }
    };

    /**
     * コンストラクタ。
     *
     * @param configuration アドマブの設定
     * @param loadCallback アドマブのコールバック
     */
    public StarterBannerLoader(final MediationBannerAdConfiguration configuration,
                               final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        this.bidLiftParams = AdapterUtils.parseLorlevikPlacementParams(configuration.getServerParameters().getString("parameter"));
    }

    /**
     * ロード開始。
     */
    public void load() {
        if (bidLiftParams == null) {
            loadCallback.onFailure("LorlevikErrorCode: " + LorlevikErrorCode.INVALID_SERVER_PARAMETER);
            return;
        }

        // Targeting is the only request input besides the size and context, and it is what
        // separates this path from OptimizerBannerLoader.
        final LorlevikAdRequestTargeting targeting = AdapterUtils.getAdRequestTargeting(configuration);
        final AdSize adSize = configuration.getAdSize();
        starter = new BidLiftBannerStarter(bidLiftParams.getGroupId(), bidLiftParams.getBidLiftId(), bidLiftParams.getUnitId(), listener);
        starter.request(adSize.getWidth(), adSize.getHeight(), configuration.getContext(), targeting);
    }

    /**
     * 取得した広告ビューを返す。
     */
    @Override
    public View getView() {
        return adView;
    }

}
