// Stand-in for the Pangle SDK's PAGRewardedRequest.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
}
