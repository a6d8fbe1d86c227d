package com.ralnevan.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
 */
@Deprecated
public class RalnevanAdOfferwall extends Dialog implements RalnevanAd {
    public static interface OnGetNumberOfAdsComplete {
        /**
         * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
         */
        @Deprecated
        public void onSuccess(int numberOfAds);

        /**
         * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
         */
        @Deprecated
        public void onError(ErrorCode code);
    }

    public RalnevanAdListener listener;
    public FrameId frameId;
    public String extraParam;
    public OnGetNumberOfAdsComplete numberOfAdsComplete;

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdOfferwall(Activity activity, FrameId _frameId) {
        super(activity);

        setFrameId(_frameId);
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdOfferwall(Activity activity) {
        super(activity);

        // Without a frame id the dialog starts with FrameId.INVALID.
        setFrameId(FrameId.INVALID);
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void setAdListener(RalnevanAdListener _adListener) {
        listener = _adListener;
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public boolean isReady() {
        // Always ready, since loading never fetches anything.
        return true;
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void loadAd() {

        if (listener != null) {
            listener.onReceiveAd(this);
        }
        if (numberOfAdsComplete != null) {
            // Any pending count callback is answered with zero on every load, after the ad
            // listener is told.
            numberOfAdsComplete.onSuccess(0);
        }
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void stopLoading() {
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Deprecated
    public void setFrameId(FrameId frameId) {
        this.frameId = frameId;
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Deprecated
    public FrameId getFrameId() {
        return frameId;
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Deprecated
    public String getExtraParam() {
        return extraParam;
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Deprecated
    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void show() {
        super.show();
        // The dialog is dismissed right after being shown, so nothing stays on screen; the
        // listener then gets present and dismiss back to back.
        dismiss();

        if (listener != null) {
            listener.onPresentScreen(this);
            listener.onDismissScreen(this);
        }
    }

    /**
     * @Deprecated RalnevanAdOfferwall will be deprecated in a future release.
     */
    @Deprecated
    public void getNumberOfAds(OnGetNumberOfAdsComplete listener) {
        // The listener is kept so later loadAd calls report again, and it is also answered at once
        // with zero.
        this.numberOfAdsComplete = listener;
        if (listener != null) {
            listener.onSuccess(0);
        }

    }

}
