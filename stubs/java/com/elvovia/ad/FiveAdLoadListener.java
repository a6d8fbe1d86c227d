// Stand-in for the Five SDK's FiveAdLoadListener.
package com.elvovia.ad;

public interface FiveAdLoadListener {
    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdLoadError(FiveAdInterface ad, FiveAdErrorCode errorCode);
}
