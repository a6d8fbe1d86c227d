// Stand-in for the Unity Ads SDK's UnityAds: initializes with a game id (fails on an empty one),
// loads a placement's ad (no fill when the placement has none; the ads Unity's servers would have
// are set by a run or test with standInAddAd) and shows it to completion. Callbacks come later on
// the main thread, as the SDK's do.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> placementsWithAd = new HashSet<>();
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, NO_FILL }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    public static void standInAddAd(String placementId) {
        placementsWithAd.add(placementId);
    }

    public static String getVersion() {
        return "4.12.2";
    }

    public static void initialize(Context context, final String gameId, boolean testMode, final IUnityAdsInitializationListener listener) {
        main.post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "gameId is empty");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        main.post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
            } else if (!placementsWithAd.remove(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener listener) {
        main.post(() -> {
            if (!loaded.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
