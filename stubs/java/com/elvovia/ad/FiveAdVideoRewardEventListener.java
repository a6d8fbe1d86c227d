// Stand-in for the Five SDK's FiveAdVideoRewardEventListener.
package com.elvovia.ad;

public interface FiveAdVideoRewardEventListener {
    void onImpression(FiveAdVideoReward ad);

    void onClick(FiveAdVideoReward ad);

    void onFullScreenOpen(FiveAdVideoReward ad);

    void onFullScreenClose(FiveAdVideoReward ad);

    void onPlay(FiveAdVideoReward ad);

    void onPause(FiveAdVideoReward ad);

    void onViewThrough(FiveAdVideoReward ad);

    void onReward(FiveAdVideoReward ad);

    void onViewError(FiveAdVideoReward ad, FiveAdErrorCode errorCode);
}
