// Stand-in for Google Mobile Ads' MediationInterstitialAd: a loaded interstitial ad the host shows.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
