package com.ralnevan.android.ad;

/**
 * The legacy ad views: each loads at once and reports to its listener.
 */
@Deprecated
public interface RalnevanAd {

    /** The ad frame a view shows; INVALID until one is set. */
    public enum FrameId {
        INVALID
    }

    /** Why an ad could not be received. */
    public enum ErrorCode {
        INTERNAL_ERROR,
        INVALID_REQUEST,
        NETWORK_ERROR,
        NO_FILL
    }

    public void setAdListener(RalnevanAdListener listener);

    public boolean isReady();

    public void loadAd();

    public void stopLoading();
}
