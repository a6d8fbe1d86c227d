/*
 * Forwards rewarded-ad lifecycle events to Google Mobile Ads mediation callbacks.
 * notifyLoadSuccess hands the ad to the load callback and returns the MediationRewardedAdCallback
 * that the other notify methods take. Those methods do nothing when given null, for example before
 * a load has succeeded, while the two load methods need a non-null load callback.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedCallbackRelay {

    /**
     * The mediated ad instance passed to onSuccess on a successful load.
     */
    public final MediationRewardedAd rewardedAd;

    public RewardedCallbackRelay(MediationRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    public MediationRewardedAdCallback notifyLoadSuccess(MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        return loadCallback.onSuccess(this.rewardedAd);
    }

    public void notifyAdClosed(MediationRewardedAdCallback rewardedCallback) {
        if (rewardedCallback != null) {
            rewardedCallback.onAdClosed();
        }
    }

    public void notifyAdOpened(MediationRewardedAdCallback rewardedCallback) {
        if (rewardedCallback != null) {
            rewardedCallback.onAdOpened();
        }
    }

    public void notifyRewardEarned(MediationRewardedAdCallback rewardedCallback) {
        if (rewardedCallback != null) {
            // Video completion is reported before the reward, which is always
            // RewardItem.DEFAULT_REWARD.
            rewardedCallback.onVideoComplete();
            rewardedCallback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
        }
    }

    public void notifyVideoStart(MediationRewardedAdCallback rewardedCallback) {
        if (rewardedCallback != null) {
            // Starting the video also reports the ad impression.
            rewardedCallback.onVideoStart();
            rewardedCallback.reportAdImpression();
        }
    }

    public void notifyLoadFailed(MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback, String message) {
        loadCallback.onFailure(message);
    }

    public void notifyShowFailed(MediationRewardedAdCallback rewardedCallback, String message) {
        if (rewardedCallback != null) {
            rewardedCallback.onAdFailedToShow(message);
        }
    }

    public void notifyAdClicked(MediationRewardedAdCallback rewardedCallback) {
        if (rewardedCallback != null) {
            rewardedCallback.reportAdClicked();
        }
    }
}
