package com.ralnevan.android.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
 */
@Deprecated
public class RalnevanAdIconListView extends RelativeLayout implements RalnevanAd {

    public RalnevanAdListener listener;
    public FrameId frameId;

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdIconListView(Context context, FrameId _frameId) {
        super(context);
        // The frame id is stored as given; null is accepted.
        setFrameId(_frameId);
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated or context-only views start with FrameId.INVALID until setFrameId is called.
        setFrameId(FrameId.INVALID);
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdIconListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFrameId(FrameId.INVALID);
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdIconListView(Context context) {
        super(context);
        setFrameId(FrameId.INVALID);
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void setAdListener(RalnevanAdListener _adListener) {
        listener = _adListener;
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public boolean isReady() {
        // Always ready, since loadAd does no actual work.
        return true;
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void loadAd() {

        // Loading completes synchronously: with a listener set, it immediately receives
        // onReceiveAd then onPresentScreen, and no failure callback is ever sent.
        if (listener != null) {
            listener.onReceiveAd(this);
            listener.onPresentScreen(this);
        }

    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void stopLoading() {
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Deprecated
    public void setFrameId(FrameId frameId) {
        this.frameId = frameId;
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Deprecated
    public FrameId getFrameId() {
        return frameId;
    }

    /**
     * @Deprecated RalnevanAdIconListView will be deprecated in a future release.
     */
    @Deprecated
    public static int getHeightPixels(Activity activity) {
        // Always reports zero height regardless of the activity.
        return 0;
    }

}
