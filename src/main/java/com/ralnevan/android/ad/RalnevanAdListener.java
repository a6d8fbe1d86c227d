package com.ralnevan.android.ad;

/**
 * 
 * @Deprecated RalnevanAdListener will be deprecated in a future release.
 *
 */
@Deprecated
public interface RalnevanAdListener {
    
    // Sent when an ad request loaded an ad.
    public void onReceiveAd(RalnevanAd ad);
    
    // Sent when an ad request failed to load an ad.
    public void onFailedToReceiveAd(RalnevanAd ad, RalnevanAd.ErrorCode errorCode);
    
    // Sent when the user leaves the application through an ad.
    public void onLeaveApplication(RalnevanAd ad);    
        
    // Sent when a presented ad screen is dismissed.
    public void onDismissScreen(RalnevanAd ad);
    
    // Sent when an ad screen is presented.
    public void onPresentScreen(RalnevanAd ad);

}
