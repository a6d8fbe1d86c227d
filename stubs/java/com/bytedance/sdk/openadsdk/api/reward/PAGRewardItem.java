// Stand-in for the Pangle SDK's PAGRewardItem: the reward a rewarded ad grants.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    private final int amount;
    private final String name;

    public PAGRewardItem(int amount, String name) {
        this.amount = amount;
        this.name = name;
    }
}
