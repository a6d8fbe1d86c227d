package com.ralnevan.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
 */
@Deprecated
public class RalnevanAdPopupDialog extends Dialog implements RalnevanAd {

    public RalnevanAdListener listener;
    public FrameId frameId;
    public String extraParam;

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdPopupDialog(Activity activity, FrameId _frameId) {
        super(activity);

        setFrameId(_frameId);
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Deprecated
    public RalnevanAdPopupDialog(Activity activity) {
        super(activity);

        // Without a frame id the dialog starts with FrameId.INVALID.
        setFrameId(FrameId.INVALID);
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void setAdListener(RalnevanAdListener _adListener) {
        listener = _adListener;
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public boolean isReady() {
        // Always ready because loadAd does no work.
        return true;
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void loadAd() {

        // Only onReceiveAd is sent here; present and dismiss come from show().
        if (listener != null) {
            listener.onReceiveAd(this);
        }

    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void stopLoading() {
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Deprecated
    public void setFrameId(FrameId frameId) {
        this.frameId = frameId;
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Deprecated
    public FrameId getFrameId() {
        return frameId;
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Deprecated
    public String getExtraParam() {
        return extraParam;
    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Deprecated
    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * @Deprecated RalnevanAdPopupDialog will be deprecated in a future release.
     */
    @Override
    @Deprecated
    public void show() {
        super.show();
        // Shown and immediately dismissed, so the popup never stays visible; callbacks still fire
        // in present-then-dismiss order.
        dismiss();

        if (listener != null) {
            listener.onPresentScreen(this);
            listener.onDismissScreen(this);
        }
    }

}
