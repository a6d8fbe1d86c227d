// Stand-in for Google Mobile Ads' MediationConfiguration: one mediation line's server parameters.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }
}
