/*
 * Wraps Google Mobile Ads rewarded ads for Dot, holding at most one loaded ad in a lazily made
 * singleton. initVideoRewardAd starts the SDK, and loadVideoRewardAd stores the ad it receives or
 * clears it on failure. showVideoRewardAd takes the stored ad and shows it, so each load allows
 * one show. Every SDK callback is passed on to the caller's interfaces along with the ad it
 * concerns.
 */
package jp.obtarel.dot;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

/**
 * Rewarded video ads for the page through Google Mobile Ads: initialize, load one ad (ad unit from
 * the page's options "adUnitId"), show the loaded ad once.
 */
public class DotVideoRewardAds {
    private static DotVideoRewardAds instance;
    /**
     * The ad ready to show: set by a successful load, cleared by a failed load and by each show.
     */
    private RewardedAd rewardedAd;

    public interface DotRewardedAdLoadCallback {
        void onAdLoaded(RewardedAd rewardedAd);

        void onAdFailedToLoad(LoadAdError loadAdError);
    }

    public interface OnDotUserEarnedRewardListener {
        void onUserEarnedReward(RewardedAd rewardedAd);
    }

    public interface DotFullScreenContentCallback {
        void onAdShowedFullScreenContent(RewardedAd rewardedAd);

        void onAdFailedToShowFullScreenContent(RewardedAd rewardedAd, AdError adError);

        void onAdDismissedFullScreenContent(RewardedAd rewardedAd);
    }

    public static DotVideoRewardAds getInstance() {
        if (instance == null) {
            instance = new DotVideoRewardAds();
        }
        return instance;
    }

    public void initVideoRewardAd(Dot activity, OnInitializationCompleteListener listener) {
        MobileAds.initialize(activity, listener);
    }

    public void loadVideoRewardAd(Dot activity, final DotRewardedAdLoadCallback callback, JSONObject options) {
        // Null options give an empty ad unit id, and optString also yields an empty string when
        // the key is missing.
        String adUnitId = options != null ? options.optString("adUnitId") : "";
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // A later load replaces an ad that was loaded but not yet shown.
                rewardedAd = ad;
                callback.onAdLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                callback.onAdFailedToLoad(loadAdError);
            }
        });
    }

    /**
     * Shows the loaded ad; without one the show fails with Google Mobile Ads' "not ready" error
     * (code 2), and no ad is passed.
     */
    public void showVideoRewardAd(Dot activity, final OnDotUserEarnedRewardListener rewardListener, final DotFullScreenContentCallback callback) {
        final RewardedAd ad = rewardedAd;
        if (ad == null) {
            DotCrittercism.Log.w("DotVideoRewardAds", "no rewarded ad loaded");
            // The ad argument is null here because no ad exists; callers must allow for that.
            callback.onAdFailedToShowFullScreenContent(null, new AdError(2, "no rewarded ad loaded", "com.google.android.gms.ads"));
            return;
        }
        // Clearing before show means a second call without a new load fails with the error above
        // instead of showing the same ad twice.
        rewardedAd = null;
        // The callback is set before show so the showed, failed and dismissed events of this
        // display all reach the caller.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                callback.onAdShowedFullScreenContent(ad);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.onAdFailedToShowFullScreenContent(ad, adError);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdDismissedFullScreenContent(ad);
            }
        });
        ad.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Only the ad is forwarded; the RewardItem's type and amount are not passed on.
                rewardListener.onUserEarnedReward(ad);
            }
        });
    }
}
