// Stand-in for Google Mobile Ads' MediationBannerAdConfiguration: a banner load's configuration and size.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final AdSize adSize;

    /**
     * Lacks the bid response and watermark arguments of the Google Mobile Ads constructor.
     */
    public MediationBannerAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, boolean isTesting,
                                          int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment, String maxAdContentRating, AdSize adSize) {
        super(context, serverParameters, mediationExtras, isTesting, taggedForChildDirectedTreatment, taggedForUnderAgeTreatment, maxAdContentRating);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
