// Stand-in for Google Mobile Ads' MediationBannerAd: a loaded banner's view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
