// Stand-in for the Five SDK's FiveAdConfig: the app id and test flag.
package com.elvovia.ad;

public class FiveAdConfig {
    public final String appId;
    public boolean isTest;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
