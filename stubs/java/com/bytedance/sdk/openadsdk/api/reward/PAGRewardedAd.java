// Stand-in for the Pangle SDK's PAGRewardedAd: loads a placement's rewarded ad (error 20001, no
// fill, when it has none; the ads Pangle's servers would have are set by a run or test with
// standInAddAd; 10000 before the SDK started) and shows it to the end with its reward.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.HashSet;
import java.util.Set;

public class PAGRewardedAd {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> placementsWithAd = new HashSet<>();

    private PAGRewardedAdInteractionListener interactionListener;
    private boolean shown;

    public static void standInAddAd(String placementId) {
        placementsWithAd.add(placementId);
    }

    public static void loadAd(final String placementId, PAGRewardedRequest request, final PAGRewardedAdLoadListener listener) {
        main.post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(10000, "sdk not initialized");
            } else if (!placementsWithAd.remove(placementId)) {
                listener.onError(20001, "no fill");
            } else {
                listener.onAdLoaded(new PAGRewardedAd());
            }
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        main.post(() -> {
            interactionListener.onAdShowed();
            interactionListener.onUserEarnedReward(new PAGRewardItem(1, "reward"));
            interactionListener.onAdDismissed();
        });
    }
}
