/*
 * Adapts Pangle rewarded ads to the LorlevikRewardedVideoCustomEvent lifecycle. The constructor
 * validates the config map and child-directed targeting. load then initializes the SDK when needed
 * and requests an ad. The load listener stores the returned ad and attaches the interaction
 * listener, and show plays that ad. Every listener callback is posted through the handler, which
 * is rebuilt from the activity given to each load and show. adnetworkStatus moves from NOT_LOADED
 * to LOADING and then to LOADED or NOT_DISPLAYABLE, and IDependencies isolates every static SDK
 * call.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public class LorlevikRewardedVideoPangle extends LorlevikRewardedVideoCustomEvent {
    private static final String NAME = "Pangle";
    private static final String TAG = "LorlevikRewardedVideoPangle";

    /**
     * All three keys must be present in the data map, or the constructor throws
     * WRONG_CONFIGURATION.
     */
    static final String KEY_APP_ID = "app_id";
    static final String KEY_AD_PLACEMENT_ID = "ad_placement_id";
    static final String KEY_USE_TEXTURE_VIEW = "use_texture_view";

    private final String appId;
    private final String adPlacementId;
    /**
     * Parsed with Boolean.valueOf, so only "true" in any letter case yields true; for example "1"
     * or "yes" gives false.
     */
    private final boolean useTextureView;

    private final IDependencies deps;

    /**
     * Funnels both outcomes into onSdkLoaded: an error passes a null ad with a code, and success
     * passes the ad with a null code.
     */
    private final PAGRewardedAdLoadListener sdkLoadListener = new PAGRewardedAdLoadListener() {
        @Override
        public void onError(final int i, final String s) {
            onSdkLoaded(null, i, s);
        }

        @Override
        public void onAdLoaded(final PAGRewardedAd pagRewardedAd) {
            onSdkLoaded(pagRewardedAd, null, null);
        }
    };
    
    /**
     * Attached to the ad in onSdkLoaded, and every event is relayed on the handler. Opened is
     * always reported before started.
     */
    private final PAGRewardedAdInteractionListener sdkInteractionListener =
         new PAGRewardedAdInteractionListener() {
            @Override
            public void onAdShowed() {
                dispatchToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpened(LorlevikRewardedVideoPangle.this);
                        listener.onStarted(LorlevikRewardedVideoPangle.this);
                    }
                });
            }

            @Override
            public void onAdClicked() {
                dispatchToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClicked(LorlevikRewardedVideoPangle.this);
                    }
                });
            }

            @Override
            public void onAdDismissed() {
                dispatchToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed(LorlevikRewardedVideoPangle.this);
                    }
                });
            }

            @Override
            public void onUserEarnedReward(final PAGRewardItem pagRewardItem) {
                dispatchToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShouledReward(LorlevikRewardedVideoPangle.this);
                    }
                });
            }

            @Override
            public void onUserEarnedRewardFail(final int i, final String s) {
                // A failed reward is reported as a play failure, which also marks the adapter
                // NOT_DISPLAYABLE.
                notifyPlayError(LorlevikErrorCode.VIDEO_PLAY_FAILED, i, s);
            }
        };

    private final LogWriter logcat;
    private PAGRewardedAd loadedAd = null;
    /**
     * Not final because load and show replace it with a handler for the activity they receive.
     */
    private Handler handler;

    /**
     * Wires the real Pangle SDK calls into the injecting constructor.
     */
    public LorlevikRewardedVideoPangle(
            Map<String, String> data,
            Activity activity,
            Boolean debugMode,
            Boolean testMode,
            Listener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings settings
    ) {
        this(data, activity, debugMode, testMode, listener, targeting, settings, new IDependencies() {
            @Override
            public boolean isChildDirectedTreatmentRequired(ChildDirectedConfigs childDirectedConfigs) {
                return ChildDirectedConfigs.isChildForCOPPAOrGDPR(childDirectedConfigs);
            }

            @Override
            public LogWriter getLogWriter() {
                return new LogWriterImpl(null, null);
            }

            @Override
            public boolean isSdkInitialized() {
                return PAGSdk.isInitSuccess();
            }

            @Override
            public void initSdk(Context context, PAGConfig config, PAGSdk.PAGInitCallback callback) {
                PAGSdk.init(context, config, callback);
            }

            @Override
            public Handler createHandler(Activity activity) {
                // Posts to the main looper of the given activity, so listener callbacks run on the
                // UI thread.
                return new Handler(activity.getMainLooper());
            }

            @Override
            public void loadRewardedAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
                PAGRewardedAd.loadAd(placementId, request, listener);
            }
        });
    }

    /**
     * Checks run in order: missing config keys throw first, then child-directed treatment; both
     * throw before any field is assigned. A null targeting skips the child-directed check
     * entirely.
     */
    LorlevikRewardedVideoPangle(
            Map<String, String> data,
            Activity activity,
            Boolean debugMode,
            Boolean testMode,
            Listener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings settings,
            IDependencies deps) {
        super(data, debugMode, testMode, listener, targeting, settings);

        if (!data.containsKey(KEY_APP_ID)
                || !data.containsKey(KEY_AD_PLACEMENT_ID)
                || !data.containsKey(KEY_USE_TEXTURE_VIEW)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
        }

        if (targeting != null && deps.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs())) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY);
        }

        this.appId = data.get(KEY_APP_ID);
        this.adPlacementId = data.get(KEY_AD_PLACEMENT_ID);
        this.useTextureView = Boolean.valueOf(data.get(KEY_USE_TEXTURE_VIEW));
        this.deps = deps;
        this.logcat = deps.getLogWriter();
        // Created here too, so dispatchToMain has a handler even before the first load.
        this.handler = deps.createHandler(activity);
    }

    @Override
    public void load(final Map<String, String> data, final Activity activity) {
        // Replaced before the status check, so later callbacks post to the looper of the activity
        // given most recently.
        this.handler = deps.createHandler(activity);

        // Only the first load proceeds; a second call while LOADING, LOADED or NOT_DISPLAYABLE
        // just logs and returns with no callback, so each instance loads at most once.
        if (loadStatus() != AdnetworkStatus.NOT_LOADED) {
            logcat.warn(TAG, "LorlevikRewardedVideoPangle#load already kicked.");
            return;
        }
        // Set before init starts, because onSdkLoaded rejects a result unless the status is still
        // LOADING.
        adnetworkStatus = AdnetworkStatus.LOADING;

        if (isSdkInitialized()) {
            logcat.warn(TAG, "Pangle SDK is already initialized.");
            // A null code means success, so this goes straight to the ad request without
            // re-initializing.
            onSdkInitialized(null, null);
            return;
        }
        // The init callback maps success to a null code and failure to its code and message,
        // matching onSdkInitialized.
        deps.initSdk(activity, buildConfig(debugMode), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                onSdkInitialized(null, null);
            }

            @Override
            public void fail(int code, String message) {
                onSdkInitialized(code, message);
            }
        });
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return adnetworkStatus;
    }

    /**
     * An init failure is reported as WRONG_CONFIGURATION with the SDK code and message; otherwise
     * the rewarded ad is requested with a fresh request.
     */
    private void onSdkInitialized(Integer code, String message) {
        if (code != null) {
            notifyLoadError(LorlevikErrorCode.WRONG_CONFIGURATION, code, message);
            return;
        }
        deps.loadRewardedAd(adPlacementId, new PAGRewardedRequest(), sdkLoadListener);
    }

    /**
     * An SDK error becomes LOAD_FAILED. A null ad, or a status other than LOADING such as one
     * already set to NOT_DISPLAYABLE, becomes ILLEGAL_STATE with no detail string.
     */
    private void onSdkLoaded(PAGRewardedAd loadResult, Integer code, String message) {
        if (code != null) {
            notifyLoadError(LorlevikErrorCode.LOAD_FAILED, code, message);
            return;
        }
        if (loadResult == null || loadStatus() != AdnetworkStatus.LOADING) {
            notifyLoadError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }
        loadedAd = loadResult;
        // The listener is attached before the status turns LOADED, so any ad that can be shown
        // already reports its events.
        loadedAd.setAdInteractionListener(sdkInteractionListener);

        // Set synchronously before onLoaded is posted, so the listener sees LOADED when it runs.
        adnetworkStatus = AdnetworkStatus.LOADED;
        dispatchToMain(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(LorlevikRewardedVideoPangle.this);
            }
        });
    }

    @Override
    public void show(final Activity activity) {
        handler = deps.createHandler(activity);

        // Show needs both a stored ad and LOADED status. Otherwise ILLEGAL_STATE is reported,
        // which also sets NOT_DISPLAYABLE.
        if (loadedAd == null || loadStatus() != AdnetworkStatus.LOADED) {
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }
        dispatchToMain(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper of the activity passed to show.
                loadedAd.show(activity);
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return PAGSdk.getSDKVersion();
    }

    /**
     * Builds the detail as "code: message"; for example, code 40000 and message "no fill" give
     * "40000: no fill", and a null message prints as "null". Locale.ROOT keeps the digits ASCII.
     */
    private void notifyLoadError(final LorlevikErrorCode lorlevikCode, int code, String message) {
        notifyLoadError(lorlevikCode, String.format(Locale.ROOT, "%d: %s", code, message));
    }

    private void notifyLoadError(final LorlevikErrorCode lorlevikCode, final String adnwError) {
        // The status changes immediately, before the callback is posted, so loadStatus reports the
        // failure at once.
        adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;

        dispatchToMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToLoad(LorlevikRewardedVideoPangle.this, lorlevikCode, adnwError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            }
        });
    }

    private void notifyPlayError(final LorlevikErrorCode lorlevikCode, int code, String message) {
        notifyPlayError(lorlevikCode, String.format(Locale.ROOT, "%d: %s", code, message));
    }

    /**
     * Play failures also set NOT_DISPLAYABLE, so a later show reports ILLEGAL_STATE instead of
     * replaying the ad.
     */
    private void notifyPlayError(final LorlevikErrorCode lorlevikCode, final String adnwError) {
        adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;

        dispatchToMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToPlay(LorlevikRewardedVideoPangle.this, lorlevikCode, adnwError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            }
        });
    }

    private boolean isSdkInitialized() {
        return deps.isSdkInitialized();
    }

    private PAGConfig buildConfig(boolean isDebug) {
        return new PAGConfig.Builder()
                .appId(appId)
                .debugLog(isDebug)
                .useTextureView(useTextureView)
                .build();
    }

    private void dispatchToMain(Runnable r) {
        // Uses whichever handler load, show or the constructor created most recently.
        handler.post(r);
    }

    /**
     * Separates the static SDK calls, logging and handler creation so they can be replaced when
     * this class is built through the package-private constructor.
     */
    interface IDependencies {
        boolean isChildDirectedTreatmentRequired(ChildDirectedConfigs childDirectedConfigs);
        LogWriter getLogWriter();
        boolean isSdkInitialized();
        void initSdk(Context context, PAGConfig config, PAGSdk.PAGInitCallback callback);
        void loadRewardedAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener);
        Handler createHandler(Activity activity);
    }
}
