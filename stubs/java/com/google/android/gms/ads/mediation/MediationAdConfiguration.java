// Stand-in for Google Mobile Ads' MediationAdConfiguration: what the host passes an adapter with a load.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    private final boolean isTesting;
    private final int taggedForChildDirectedTreatment;
    private final int taggedForUnderAgeTreatment;
    private final String maxAdContentRating;

    /**
     * Takes no bid response or watermark, which the Google Mobile Ads class also carries and
     * returns through getters.
     */
    public MediationAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, boolean isTesting,
                                    int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment, String maxAdContentRating) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.isTesting = isTesting;
        this.taggedForChildDirectedTreatment = taggedForChildDirectedTreatment;
        this.taggedForUnderAgeTreatment = taggedForUnderAgeTreatment;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public boolean isTestRequest() {
        return isTesting;
    }

    public int taggedForChildDirectedTreatment() {
        return taggedForChildDirectedTreatment;
    }

    public int taggedForUnderAgeTreatment() {
        return taggedForUnderAgeTreatment;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }
}
