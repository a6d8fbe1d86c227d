// Stand-in for Google Mobile Ads' RewardedAd: loads a rewarded ad through the ad unit's mediation
// adapter (StandInMediation) and shows it, relaying the adapter's events
// to the app's callbacks.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInMediation;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.UUID;

public class RewardedAd {
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final ResponseInfo responseInfo;
    private MediationRewardedAd mediationAd;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;

    private RewardedAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each ad unit has one mediation line and there is no waterfall, so an adapter's failure
        // ends the load, where Google Mobile Ads would try the unit's next ad source.
        String[] line = StandInMediation.lineFor(adUnitId);
        if (line == null) {
            main.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", DOMAIN)));
            return;
        }
        final RewardedAd ad = new RewardedAd(new ResponseInfo(UUID.randomUUID().toString()));
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", line[1]);
        // The test flag, the -1 child and under-age tags and the null content rating are fixed and
        // ignore the request, where the real SDK fills them from its request configuration.
        MediationRewardedAdConfiguration configuration = new MediationRewardedAdConfiguration(context, serverParameters,
                new Bundle(), false, -1, -1, null);
        try {
            StandInMediation.newAdapter(line[0]).loadRewardedAd(configuration, new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                @Override
                public MediationRewardedAdCallback onSuccess(MediationRewardedAd mediationRewardedAd) {
                    ad.mediationAd = mediationRewardedAd;
                    main.post(() -> loadCallback.onAdLoaded(ad));
                    return ad.new Events();
                }

                @Override
                public void onFailure(String error) {
                    main.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(3, error, DOMAIN)));
                }
            });
        } catch (ReflectiveOperationException e) {
            main.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(0, e.toString(), DOMAIN)));
        }
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        rewardListener = listener;
        if (shown) {
            new Events().onAdFailedToShow("The ad has already been shown.");
            return;
        }
        shown = true;
        mediationAd.showAd(activity);
    }

    /** The adapter's events, passed on to the app's callbacks. */
    class Events implements MediationRewardedAdCallback {
        @Override
        public void onAdOpened() {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdClosed() {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            if (rewardListener != null) rewardListener.onUserEarnedReward(rewardItem);
        }

        @Override
        public void onAdFailedToShow(String error) {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(0, error, DOMAIN));
        }

        /**
         * Empty here, while Google Mobile Ads passes impressions and clicks on as onAdImpression
         * and onAdClicked, which this stub's FullScreenContentCallback lacks.
         */
        @Override
        public void reportAdImpression() {
        }

        @Override
        public void reportAdClicked() {
        }
    }
}
