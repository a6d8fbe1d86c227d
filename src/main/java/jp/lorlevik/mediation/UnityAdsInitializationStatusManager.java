/*
 * Holds the Unity Ads initialization status and last error in a single eagerly created instance
 * that the rewarded adapters read and update around SDK initialization.
 */
package jp.lorlevik.mediation;

import com.unity3d.ads.UnityAds;

public class UnityAdsInitializationStatusManager {
    private static UnityAdsInitializationStatusManager instance = new UnityAdsInitializationStatusManager();
    private Status status = Status.NOT_INITIALIZED;
    private UnityAds.UnityAdsInitializationError error;

    static UnityAdsInitializationStatusManager getInstance() {
        return instance;
    }

    enum Status {
        NOT_INITIALIZED, INITIALIZING, INITIALIZED, FAILED
    }

    Status getStatus() {
        return status;
    }

    void setStatus(Status newStatus) {
        status = newStatus;
    }

    void setError(UnityAds.UnityAdsInitializationError error) {
        this.error = error;
    }

    /**
     * Supplies the failure text that load reports to the listener once initialization has FAILED.
     */
    String getErrorString() {
        if (error != null) {
            return error.toString();
        } else {
            return "";
        }
    }
}
