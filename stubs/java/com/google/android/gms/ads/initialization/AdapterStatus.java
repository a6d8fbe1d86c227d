// Stand-in for Google Mobile Ads' AdapterStatus: whether one adapter finished initializing.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();
}
