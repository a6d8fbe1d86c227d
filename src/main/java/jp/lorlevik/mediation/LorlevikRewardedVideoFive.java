/*
 * Adapts a Five video reward ad to the Lorlevik rewarded video custom event. The constructor
 * checks that the app and slot ids are present, rejects child-directed targeting, initializes
 * FiveAd only if it reports not yet initialized, and creates the reward object with both listeners
 * and a random tag. adnetworkStatus acts as a state machine: load moves NOT_LOADED to LOADING, a
 * successful load moves it to LOADED, and every error moves it to NOT_DISPLAYABLE. Playback
 * callbacks are forwarded only while LOADED and otherwise become play errors. IDependencies wraps
 * every static FiveAd call, so the second constructor can take other implementations.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdErrorCode;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdLoadListener;
import com.elvovia.ad.FiveAdState;
import com.elvovia.ad.FiveAdVideoReward;
import com.elvovia.ad.FiveAdVideoRewardEventListener;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

/**
 * Callbacks from FiveAd are gate-kept by the load status
 * before they are forwarded to the listener.
 */
public class LorlevikRewardedVideoFive extends LorlevikRewardedVideoCustomEvent {

    private static final String TAG = "LorlevikRewardedVideoFive";
    private static final String NAME = "FIVE";
    /**
     * The %s is filled with a random UUID in generateFiveAdTag.
     */
    private static final String FORMAT_FIVE_AD_TAG = "LorlevikRewardedVideoFive-%s";

    /**
     * Both keys must be present in adnwParams, or the constructor throws.
     */
    static final String KEY_APP_ID = "app_id";
    static final String KEY_SLOT_ID = "slot_id";

    /**
     * Holds the activity itself, not its application context.
     */
    private final Context context;
    private final FiveAdConfig adConfig;
    private final FiveAdVideoReward reward;
    private final IDependencies deps;

    /**
     * Public entry point; passes IDependencies that call FiveAd, ChildDirectedConfigs and
     * android.util.Log directly.
     */
    @SuppressWarnings("WeakerAccess")
    public LorlevikRewardedVideoFive(
            Map<String, String> adnwParams,
            final Activity activity,
            Boolean isTest,
            Boolean isDebug,
            Listener customEventListener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings settings
    ) {
        this(adnwParams, activity, isTest, isDebug, customEventListener, targeting, settings, new IDependencies() {
            @Override
            public String getSdkVersion() {
                return FiveAd.getSdkSemanticVersion();
            }

            @Override
            public boolean isInitialized() {
                return FiveAd.isInitialized();
            }

            @Override
            public void initializeAd(Activity activity, FiveAdConfig config) {
                FiveAd.initialize(activity, config);
            }

            @Override
            public FiveAdVideoReward createReward(Activity activity, String slotId) {
                return new FiveAdVideoReward(activity, slotId);
            }

            @Override
            public FiveAdConfig createAdConfig(String appId) {
                return new FiveAdConfig(appId);
            }

            @Override
            public boolean isChildDirectedTreatmentRequired(LorlevikAdRequestTargeting targeting) {
                // The child-directed decision comes from the COPPA/GDPR check on the targeting's
                // child-directed configs.
                return ChildDirectedConfigs.isChildForCOPPAOrGDPR(targeting.getChildDirectedConfigs());
            }

            @Override
            public void logWarn(String message) {
                Log.w(TAG, message);
            }
        });
    }

    /**
     * The listener fields are initialized after super() returns and before this body runs, even
     * though they are declared further down, so they are non-null when set on the reward.
     */
    public LorlevikRewardedVideoFive(
            Map<String, String> adnwParams,
            final Activity activity,
            Boolean isTest,
            Boolean isDebug,
            Listener customEventListener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings settings,
            IDependencies deps
    ) {
        // check: KEY_APP_ID, KEY_SLOT_ID
        super(adnwParams, isTest, isDebug, customEventListener, targeting, settings);
        this.deps = deps;
        this.context = activity;
        // Only the presence of each key is checked; empty values get through.
        if (!adnwParams.containsKey(KEY_APP_ID) || !adnwParams.containsKey(KEY_SLOT_ID)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
        }
        // Null targeting skips the check; child-directed targeting throws
        // NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY.
        if (targeting != null && deps.isChildDirectedTreatmentRequired(targeting)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY);
        }

        this.adConfig = deps.createAdConfig(adnwParams.get(KEY_APP_ID));
        // The test flag goes onto the config before initialization can use it.
        this.adConfig.isTest = isTest;

        // initialize FiveAd
        if (!deps.isInitialized()) {
            // The config built here reaches FiveAd only on this branch; if FiveAd is already
            // initialized, its earlier config stays in effect.
            deps.initializeAd(activity, adConfig);
        } else {
            deps.logWarn("FiveAd is already initialized.");
        }

        // create reward
        reward = deps.createReward(activity, adnwParams.get(KEY_SLOT_ID));
        reward.setLoadListener(fiveAdLoadListener);
        reward.setEventListener(fiveAdVideoRewardEventListener);

        // set a unique Five ad tag.
        String fiveAdTag = generateFiveAdTag();
        // Each instance gets its own tag, e.g. "LorlevikRewardedVideoFive-" followed by a fresh
        // UUID.
        reward.setFiveAdTag(fiveAdTag);
    }

    private static String generateFiveAdTag() {
        return String.format(Locale.ROOT, FORMAT_FIVE_AD_TAG, UUID.randomUUID().toString());
    }

    private final FiveAdLoadListener fiveAdLoadListener = new FiveAdLoadListener() {
        @Override
        public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
            onLoaded();
        }


        @Override
        public void onFiveAdLoadError(FiveAdInterface fiveAdInterface, FiveAdErrorCode fiveAdErrorCode) {
            // The reason is the Five error code's numeric value as a string.
            notifyLoadError(LorlevikErrorCode.LOAD_FAILED, String.valueOf(fiveAdErrorCode.value));
        }
    };

    private final FiveAdVideoRewardEventListener fiveAdVideoRewardEventListener = new FiveAdVideoRewardEventListener() {
        @Override
        public void onImpression(FiveAdVideoReward fiveReward) {

        }

        @Override
        public void onPlay(FiveAdVideoReward fiveReward) {
            LorlevikRewardedVideoFive.this.onStarted();
        }

        @Override
        public void onReward(FiveAdVideoReward FiveAdVideoReward) {
            LorlevikRewardedVideoFive.this.onShouledReward();
        }

        @Override
        public void onViewError(FiveAdVideoReward fiveReward, FiveAdErrorCode fiveAdErrorCode) {
            // A view error is reported whatever the current status and leaves the ad
            // NOT_DISPLAYABLE.
            notifyPlayError(LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(fiveAdErrorCode.value));
        }

        @Override
        public void onClick(FiveAdVideoReward fiveReward) {
            LorlevikRewardedVideoFive.this.onClicked();
        }

        // Pause, view-through and full-screen open events are ignored; onOpened is sent from
        // onStarted instead.
        @Override
        public void onPause(FiveAdVideoReward fiveReward) {

        }

        @Override
        public void onViewThrough(FiveAdVideoReward fiveReward) {

        }

        @Override
        public void onFullScreenOpen(FiveAdVideoReward fiveReward) {

        }

        @Override
        public void onFullScreenClose(FiveAdVideoReward fiveReward) {
            // Close goes through onClose, which checks the status and the reward state.
            LorlevikRewardedVideoFive.this.onClose();
        }
    };

    /**
     * A load callback counts only in LOADING; in any other status it becomes an
     * UNSUPPORTED_OPERATION load failure and the status moves to NOT_DISPLAYABLE.
     */
    void onLoaded() {
        if (loadStatus() != AdnetworkStatus.LOADING) {
            notifyLoadError(LorlevikErrorCode.UNSUPPORTED_OPERATION, null);
            return;
        }

        adnetworkStatus = AdnetworkStatus.LOADED;
        listener.onLoaded(this);
    }

    /**
     * A click outside LOADED becomes an UNSUPPORTED_OPERATION play error.
     */
    private void onClicked() {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            notifyPlayError(LorlevikErrorCode.UNSUPPORTED_OPERATION, null);
            return;
        }

        listener.onClicked(this);
    }

    /**
     * Both notify methods set NOT_DISPLAYABLE, so after any error every later LOADED or LOADING
     * check fails.
     */
    void notifyLoadError(LorlevikErrorCode error, String reason) {
        adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        listener.onFailedToLoad(this, error, reason, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
    }

    void notifyPlayError(LorlevikErrorCode error, String reason) {
        adnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        listener.onFailedToPlay(this, error, reason, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
    }

    @Override
    public void load(Map<String, String> adnwParams, Activity activity) {
        // Load is one-shot per instance: a repeat call only logs, and after an error the status
        // never returns to NOT_LOADED.
        if (loadStatus() != AdnetworkStatus.NOT_LOADED) {
            deps.logWarn("LorlevikRewardedVideoFive#load already fired.");
            return;
        }

        // The status is set before the async load starts so that onLoaded sees LOADING.
        adnetworkStatus = AdnetworkStatus.LOADING;
        reward.loadAdAsync();
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return adnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // Calling show early also ends the ad; show during LOADING sets NOT_DISPLAYABLE, and a
        // later onFiveAdLoad then fails the LOADING check and is reported as a load failure too.
        if (loadStatus() != AdnetworkStatus.LOADED) {
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }

        reward.showAd();
    }

    void onClose() {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }
        // A reward left in the ERROR state at close is reported as VIDEO_PLAY_FAILED with the
        // state's int value instead of onClosed.
        if (FiveAdState.ERROR == reward.getState()) {
            notifyPlayError(LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(reward.getState().toInt()));
            return;
        }
        listener.onClosed(this);
    }

    void onStarted() {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }
        // A single Five play event sends both onOpened and onStarted, in that order.
        listener.onOpened(this);
        listener.onStarted(this);
    }

    void onShouledReward() {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }
        listener.onShouledReward(this);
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
        // The semantic version from the dependency is turned into a string with String.valueOf.
        return String.valueOf(deps.getSdkVersion());
    }

    /**
     * Seam over static FiveAd calls, reward and config creation, the child-directed check and
     * warning logs.
     */
    interface IDependencies {
        String getSdkVersion();

        boolean isInitialized();

        void initializeAd(Activity activity, FiveAdConfig config);

        FiveAdVideoReward createReward(Activity activity, String adSlotId);

        FiveAdConfig createAdConfig(String adAppId);

        boolean isChildDirectedTreatmentRequired(LorlevikAdRequestTargeting targeting);

        void logWarn(String message);
    }
}
