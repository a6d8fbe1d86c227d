/*
 * Adapts Unity Ads rewarded videos to the LorlevikRewardedVideoCustomEvent lifecycle while sharing
 * one SDK initialization across all instances. It does this through a static subscriber queue and
 * the shared status manager. The first load marks the manager INITIALIZING, queues a subscriber
 * and calls initialize with itself as listener. Loads during INITIALIZING only queue a subscriber,
 * loads after INITIALIZED request the ad directly, and loads after FAILED fail at once. When
 * initialization finishes, the instance given to initialize drains the whole queue, and each
 * subscriber then loads its own placement. Load and show results come back to this instance as
 * listener and are relayed through callbackRunner, which also updates adnetworkStatus.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public class LorlevikRewardedVideoUnityAds extends LorlevikRewardedVideoCustomEvent implements IUnityAdsInitializationListener, IUnityAdsLoadListener, IUnityAdsShowListener {

    private static final String GAME_ID_KEY = "game_id";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String NAME = "UnityAds";
    /**
     * Static, so it is shared by every instance and holds subscribers waiting on the single
     * initialize call. Only the instance registered as the init listener drains it.
     */
    private static final Queue<UnityAdsInitializationSubscriber> initializationSubscribers = new ArrayDeque<>();

    private final UnityAdsInitializationStatusManager initializationStatusManager;
    private final IUnityAds unityAds;
    private final CallbackRunner callbackRunner;

    /**
     * Both are reassigned on every load from the data map; show uses the placement from the most
     * recent load.
     */
    private String gameId;
    private String placementId;

    /**
     * Instantiates a new UnityAds rewarded video adapter
     *
     * @param data     the extra data used by this adapter
     * @param listener the listener
     */
    public LorlevikRewardedVideoUnityAds(Map<String, String> data, Activity activity, Boolean debugMode, Boolean testMode, Listener listener,
                                      LorlevikAdRequestTargeting targeting, FullscreenVideoSettings fullscreenVideoSettings) {
        // Uses the process-wide status manager and the real UnityAds static calls. The default
        // runner posts each callback to the main looper.
        this(data, activity, debugMode, testMode, listener, targeting, fullscreenVideoSettings,
                UnityAdsInitializationStatusManager.getInstance(), new IUnityAds() {
                    @Override
                    public void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
                        UnityAds.initialize(context, gameId, testMode, listener);
                    }

                    @Override
                    public void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
                        UnityAds.show(activity, placementId, listener);
                    }

                    @Override
                    public void load(String placement, IUnityAdsLoadListener listener) {
                        UnityAds.load(placement, listener);
                    }
                }, new CallbackRunner() {
            @Override
            public void run(Runnable r) {
                new Handler(Looper.getMainLooper()).post(r);
            }
        });
    }

    /**
     * Takes the manager, SDK calls and callback runner as parameters so they can be replaced.
     */
    public LorlevikRewardedVideoUnityAds(
            Map<String, String> data,
            Activity activity,
            Boolean debugMode,
            Boolean testMode,
            Listener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings fullscreenVideoSettings,
            UnityAdsInitializationStatusManager initializationStatusManager,
            IUnityAds unityAds,
            CallbackRunner callbackRunner
    ) {
        super(data, debugMode, testMode, listener, targeting, fullscreenVideoSettings);
        this.initializationStatusManager = initializationStatusManager;
        this.unityAds = unityAds;
        this.callbackRunner = callbackRunner;
    }

    @Override
    public void load(Map<String, String> data, Activity activity) {
        // Map.get yields null for an absent key, and the null is passed to the SDK as is.
        gameId = data.get(GAME_ID_KEY);
        placementId = data.get(PLACEMENT_ID_KEY);
        // Set on every branch, including FAILED, which overwrites it right away.
        adnetworkStatus = AdnetworkStatus.LOADING;

        if (initializationStatusManager.getStatus() == UnityAdsInitializationStatusManager.Status.NOT_INITIALIZED) {
            // init
            // The status is set and this adapter queued before initialize is called, so a
            // synchronous completion still drains this subscriber.
            initializationStatusManager.setStatus(UnityAdsInitializationStatusManager.Status.INITIALIZING);
            initializationSubscribers.add(createSubscriber());
            unityAds.initialize(activity, gameId, testMode, this);
        } else if (initializationStatusManager.getStatus() == UnityAdsInitializationStatusManager.Status.INITIALIZING) {
            // subscribe
            initializationSubscribers.add(createSubscriber());
        } else if (initializationStatusManager.getStatus() == UnityAdsInitializationStatusManager.Status.INITIALIZED) {
            // skip init, load ads
            unityAds.load(placementId, this);
        } else if (initializationStatusManager.getStatus() == UnityAdsInitializationStatusManager.Status.FAILED) {
            // drop ad demand
            adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            // Reported directly on the calling thread with the stored init error text, not through
            // callbackRunner.
            listener.onFailedToLoad(this, LorlevikErrorCode.LOAD_FAILED, initializationStatusManager.getErrorString(), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
        }
    }

    /**
     * The subscriber is bound to this instance and loads whatever placementId holds when
     * initialization completes.
     */
    private UnityAdsInitializationSubscriber createSubscriber() {
        return new UnityAdsInitializationSubscriber() {
            @Override
            public void onInitializationComplete() {
                unityAds.load(placementId, LorlevikRewardedVideoUnityAds.this);
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
                // Only the error's toString goes to the listener; the message parameter is not
                // included.
                listener.onFailedToLoad(LorlevikRewardedVideoUnityAds.this, LorlevikErrorCode.LOAD_FAILED, error.toString(), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            }
        };
    }

    @Override
    public void show(Activity activity) {
        // Has no status check. The result comes back through the onUnityAdsShow callbacks because
        // this instance is the show listener.
        unityAds.show(activity, placementId, LorlevikRewardedVideoUnityAds.this);
    }

    @Override
    public void onInitializationComplete() {
        // Set before draining, so any load that arrives while subscribers are still pending
        // requests its ad directly.
        initializationStatusManager.setStatus(UnityAdsInitializationStatusManager.Status.INITIALIZED);
        while (initializationSubscribers.isEmpty() == false) {
            UnityAdsInitializationSubscriber subscriber = initializationSubscribers.remove();

            // Subscribers are removed in the order they were queued and each runs through
            // callbackRunner; with the default runner their loads run later on the main thread, in
            // that order.
            callbackRunner.run(new Runnable() {
                @Override
                public void run() {
                    subscriber.onInitializationComplete();
                }
            });
        }
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // Recording FAILED makes every later load fail immediately without retrying; the stored
        // error supplies the text for those failures.
        initializationStatusManager.setStatus(UnityAdsInitializationStatusManager.Status.FAILED);
        initializationStatusManager.setError(error);
        // Marks the instance that received the callback, while each queued subscriber marks its
        // own instance.
        adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;

        while (initializationSubscribers.isEmpty() == false) {
            UnityAdsInitializationSubscriber subscriber = initializationSubscribers.remove();

            callbackRunner.run(new Runnable() {
                @Override
                public void run() {
                    subscriber.onInitializationFailed(error, message);
                }
            });
        }
    }

    @Override
    public void onUnityAdsAdLoaded(String s) {
        callbackRunner.run(new Runnable() {
            @Override
            public void run() {
                // Updated inside the posted runnable, so loadStatus stays LOADING until the
                // runnable runs.
                adnetworkStatus = AdnetworkStatus.LOADED;
                listener.onLoaded(LorlevikRewardedVideoUnityAds.this);
            }
        });
    }

    @Override
    public void onUnityAdsFailedToLoad(String s, final UnityAds.UnityAdsLoadError unityAdsLoadError, final String s1) {
        callbackRunner.run(new Runnable() {
            @Override
            public void run() {
                adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
                listener.onFailedToLoad(LorlevikRewardedVideoUnityAds.this, LorlevikErrorCode.LOAD_FAILED, unityAdsLoadError.toString(), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            }
        });
    }

    @Override
    public void onUnityAdsShowFailure(String s, final UnityAds.UnityAdsShowError unityAdsShowError, final String s1) {
        callbackRunner.run(new Runnable() {
            @Override
            public void run() {
                adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
                listener.onFailedToPlay(LorlevikRewardedVideoUnityAds.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, unityAdsShowError.toString(), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            }
        });
    }

    @Override
    public void onUnityAdsShowStart(String s) {
        callbackRunner.run(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(LorlevikRewardedVideoUnityAds.this);
                listener.onStarted(LorlevikRewardedVideoUnityAds.this);
            }
        });
    }

    @Override
    public void onUnityAdsShowClick(final String s) {
        callbackRunner.run(new Runnable() {
            @Override
            public void run() {
                listener.onClicked(LorlevikRewardedVideoUnityAds.this);
            }
        });
    }

    @Override
    public void onUnityAdsShowComplete(String s, final UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
        callbackRunner.run(new Runnable() {
            @Override
            public void run() {
                // Reward is reported only for COMPLETED; for example, a SKIPPED show yields only
                // onClosed.
                if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    listener.onShouledReward(LorlevikRewardedVideoUnityAds.this);
                }
                listener.onClosed(LorlevikRewardedVideoUnityAds.this);
            }
        });
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return adnetworkStatus;
    }

    @Override
    public String getName() { return NAME; }

    @Override
    public String getSdkVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public void destroy() { /* do nothing */ }

    /**
     * Queued callback for instances waiting on the shared initialization.
     */
    private interface UnityAdsInitializationSubscriber {
        void onInitializationComplete();
        void onInitializationFailed(final UnityAds.UnityAdsInitializationError unityAdsInitializationError, final String errorMessage);
    }

    /**
     * Wraps the static UnityAds calls so they can be replaced through the injecting constructor.
     */
    interface IUnityAds {
        void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener);
        void load(String placementId, IUnityAdsLoadListener listener);
        void show(Activity activity, String placementId, IUnityAdsShowListener listener);
    }

    interface CallbackRunner {
        void run(Runnable r);
    }
}
