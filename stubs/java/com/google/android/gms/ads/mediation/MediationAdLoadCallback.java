// Stand-in for Google Mobile Ads' MediationAdLoadCallback: an adapter's load result.
package com.google.android.gms.ads.mediation;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(String error);
}
