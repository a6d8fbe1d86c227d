// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial: preloads a rewarded ad for a zone
// (no fill, 204, when the zone has no ad; -22 when the SDK did not start with a key) and shows it to
// the end, reporting display, playback, reward validation and hide.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppLovinAd ad;

    public AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        if (!sdk.isInitialized()) {
            main.post(() -> listener.failedToReceiveAd(-22));
        } else if (!AppLovinSdk.standInTakeAd(zoneId)) {
            main.post(() -> listener.failedToReceiveAd(204));
        } else {
            ad = new AppLovinAd() {
            };
            final AppLovinAd loaded = ad;
            main.post(() -> listener.adReceived(loaded));
        }
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        main.post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            rewardListener.userRewardVerified(shown, Collections.singletonMap("zone", zoneId));
            playbackListener.videoPlaybackEnded(shown, 100, true);
            displayListener.adHidden(shown);
        });
    }
}
