// Stand-in for Google Mobile Ads' MediationBannerAdCallback: a banner's events to the host.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdLeftApplication();
}
