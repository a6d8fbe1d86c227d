// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /** The reward used when the network gives none: type "", amount 1. */
    RewardItem DEFAULT_REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    String getType();

    int getAmount();
}
