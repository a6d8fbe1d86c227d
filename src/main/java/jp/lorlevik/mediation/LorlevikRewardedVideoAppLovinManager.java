/*
 * Keeps one process-wide manager around the AppLovin SDK singleton. It sets verbose logging,
 * starts initialization, builds incentivized interstitials for a zone, and remembers whether the
 * under-age consent flag was written. Each SDK call goes through AppLovinSdk.getInstance with the
 * given context, and the consent flag sits on the shared instance, so it spans every ad that uses
 * getInstance.
 */
package jp.lorlevik.mediation;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

/** for singleton-like behavior in SDK */
class LorlevikRewardedVideoAppLovinManager {
    private static final String TAG = LorlevikRewardedVideoAppLovinManager.class.getSimpleName();
    private final IDependency dependencies;

    /**
     * Created eagerly; its dependency writes consent through AppLovinPrivacySettings and logs
     * through LorlevikInternalLog.
     */
    private static final LorlevikRewardedVideoAppLovinManager instance = new LorlevikRewardedVideoAppLovinManager(new IDependency() {
        @Override
        public void setHasUserConsent(Context appContext, boolean isConsent) {
            AppLovinPrivacySettings.setHasUserConsent(isConsent, appContext);
        }

        @Override
        public void logDebug(String message) {
            LorlevikInternalLog.d(TAG, message);
        }
    });

    static LorlevikRewardedVideoAppLovinManager getInstance() {
        return instance;
    }

    /**
     * Other dependencies passed here build a separate manager that does not share the singleton's
     * consent flag.
     */
    LorlevikRewardedVideoAppLovinManager(IDependency dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Set once consent false has been written and never cleared by this class.
     */
    private boolean userConsentFlagAlreadyDefined = false;

    /**
     * The flag only moves one way. Calling with true and then false writes consent false once and
     * then only logs; calling with false first does nothing.
     */
    void setUnderAgeOfConsentIfCan(Context appContext, boolean isUnderAgeOfConsent) {
        if (isUnderAgeOfConsent) {
            dependencies.setHasUserConsent(appContext, false);
            userConsentFlagAlreadyDefined = true;
        } else if (userConsentFlagAlreadyDefined) {
            dependencies.logDebug("AppLovin is can't reset `isUnderAgeOfConsent` flag.");
        }
    }

    void setVerboseLogging(Context appContext, boolean isDebugMode) {
        this.getSdkInstance(appContext).getSettings().setVerboseLogging(isDebugMode);
    }

    void initializeSdk(Context appContext, AppLovinSdkInitializationConfiguration config, AppLovinSdk.SdkInitializationListener listener) {
        // The SDK calls listener when initialization completes; the ad code waits on it before
        // creating the interstitial.
        this.getSdkInstance(appContext).initialize(config, listener);
    }

    AppLovinIncentivizedInterstitial createAppLovinRewardedVideo(String zoneId, Context appContext) {
        return new AppLovinIncentivizedInterstitial(zoneId, getSdkInstance(appContext));
    }

    /**
     * The only place the SDK instance is obtained, keyed by the given context.
     */
    private AppLovinSdk getSdkInstance(Context context) {
        return AppLovinSdk.getInstance(context);
    }

    interface IDependency {
        void setHasUserConsent(Context appContext, boolean isConsent);

        void logDebug(String message);
    }
}
