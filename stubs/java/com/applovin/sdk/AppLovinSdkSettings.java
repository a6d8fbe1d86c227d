// Stand-in for the AppLovin SDK's AppLovinSdkSettings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
