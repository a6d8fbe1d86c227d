// Stand-in for the Five SDK's FiveAdVideoReward: loads a slot's rewarded video (NO_AD when the slot
// has none; the ads Five's servers would have are set by a run or test with standInAddAd;
// BAD_APP_ID before FiveAd is initialized) and plays it to the end with its reward.
package com.elvovia.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class FiveAdVideoReward implements FiveAdInterface {
    private static final Set<String> slotsWithAd = new HashSet<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String slotId;
    private FiveAdLoadListener loadListener;
    private FiveAdVideoRewardEventListener eventListener;
    private String fiveAdTag;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public static void standInAddAd(String slotId) {
        slotsWithAd.add(slotId);
    }

    public FiveAdVideoReward(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setLoadListener(FiveAdLoadListener listener) {
        loadListener = listener;
    }

    public void setEventListener(FiveAdVideoRewardEventListener listener) {
        eventListener = listener;
    }

    public void setFiveAdTag(String tag) {
        fiveAdTag = tag;
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        main.post(() -> {
            FiveAdErrorCode error = !FiveAd.isInitialized() ? FiveAdErrorCode.BAD_APP_ID
                    : !slotsWithAd.remove(slotId) ? FiveAdErrorCode.NO_AD : null;
            if (error != null) {
                state = FiveAdState.ERROR;
                loadListener.onFiveAdLoadError(this, error);
                return;
            }
            state = FiveAdState.LOADED;
            loadListener.onFiveAdLoad(this);
        });
    }

    public void showAd() {
        if (state != FiveAdState.LOADED) {
            eventListener.onViewError(this, FiveAdErrorCode.INVALID_STATE);
            return;
        }
        state = FiveAdState.SHOWING;
        main.post(() -> {
            eventListener.onFullScreenOpen(this);
            eventListener.onImpression(this);
            eventListener.onPlay(this);
            eventListener.onViewThrough(this);
            eventListener.onReward(this);
            state = FiveAdState.CLOSED;
            eventListener.onFullScreenClose(this);
        });
    }

    @Override
    public FiveAdState getState() {
        return state;
    }
}
