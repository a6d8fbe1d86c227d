// Stand-in for Google Mobile Ads' MediationInterstitialAdCallback: an interstitial's events to the host.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdFailedToShow(String error);
}
