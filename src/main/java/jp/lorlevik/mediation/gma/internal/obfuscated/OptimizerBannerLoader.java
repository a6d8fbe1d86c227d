/*
 * Loads one banner through BidLiftBannerOptimizer for Google Mobile Ads. The constructor parses
 * group, BidLift and unit IDs from the "parameter" server value. load() reports
 * INVALID_SERVER_PARAMETER when that yields null; otherwise it creates the optimizer with those
 * IDs and the listener and requests an ad at the configured size. The optimizer delivers the
 * finished LorlevikAdView through the listener, so getView() returns null until onLoaded has
 * stored it.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import jp.lorlevik.fluctsdk.BidLiftBannerOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Optimizerのバナーローダー。
 */
public class OptimizerBannerLoader implements MediationBannerAd{

    /** アドマブのロードコールバック */
    public final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;

    /** アドマブのバナーコールバック */
    public MediationBannerAdCallback bannerAdCallback;

    /** 取得した広告ビュー */
    public LorlevikAdView adView;

    /** BidLift バナーオプティマイザ */
    public BidLiftBannerOptimizer optimizer;

    /** 広告設定 */
    public final MediationBannerAdConfiguration configuration;

    /** サーバーパラメータから取得したID */
    public BidLiftParams bidLiftParams;

    /** リスナー。*/
    public final BidLiftBannerOptimizer.Listener listener = new BidLiftBannerOptimizer.Listener() {
        @Override
        public void onLoaded(LorlevikAdView adView) {
            // The view is stored before onSuccess hands this object over, so getView() already has
            // a value when the banner is passed on.
            OptimizerBannerLoader.this.adView = adView;
            OptimizerBannerLoader.this.bannerAdCallback = loadCallback.onSuccess(OptimizerBannerLoader.this);
            // bannerAdCallback is set on the line above and onLeftApplication uses it, so clicks
            // are expected only after a successful load.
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
    public OptimizerBannerLoader(final MediationBannerAdConfiguration configuration,
                                 final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        // Unlike the banner path of LorlevikMediationAdapter, this uses the placement parser,
        // whose result carries three IDs instead of two.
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

        final AdSize adSize = configuration.getAdSize();
        // No targeting is built for this request, unlike StarterBannerLoader; only the size and
        // the context are passed to request.
        optimizer = new BidLiftBannerOptimizer(bidLiftParams.getGroupId(), bidLiftParams.getBidLiftId(), bidLiftParams.getUnitId(), listener);
        optimizer.request(adSize.getWidth(), adSize.getHeight(), configuration.getContext());
    }

    /**
     * 取得した広告ビューを返す。
     */
    @Override
    public View getView() {
        return adView;
    }

}
