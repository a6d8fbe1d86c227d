// Stand-in for Google Mobile Ads' MediationRewardedAdConfiguration.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    /**
     * Lacks the real constructor's bid response and watermark arguments.
     */
    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, boolean isTesting,
                                    int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment, String maxAdContentRating) {
        super(context, serverParameters, mediationExtras, isTesting, taggedForChildDirectedTreatment, taggedForUnderAgeTreatment, maxAdContentRating);
    }
}
