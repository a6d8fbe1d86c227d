// Stand-in for Google Mobile Ads' MediationRewardedAdCallback: a rewarded ad's events to the host.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onVideoStart();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem rewardItem);

    void onAdFailedToShow(String error);

    void reportAdImpression();

    void reportAdClicked();
}
