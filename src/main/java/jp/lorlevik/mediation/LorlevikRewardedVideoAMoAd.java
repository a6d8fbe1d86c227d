/*
 * Connects the AMoAd interstitial video SDK to the Lorlevik rewarded video custom event. The
 * constructor requires an "sid" parameter and creates a random tag, and every load and show gets
 * the AMoAd shared instance for that sid and tag through IDependencies. Load proceeds only from
 * NOT_LOADED and sets LOADING; a successful onLoad sets LOADED; any load or play error sets
 * NOT_DISPLAYABLE. show proceeds only when the status is LOADED and the instance is loaded, and
 * adListener forwards the AMoAd callbacks to the Lorlevik listener.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;

import com.amoad.AMoAdInterstitialVideo;
import com.amoad.AMoAdLogger;
import com.amoad.AdResult;

import java.util.Map;
import java.util.UUID;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public class LorlevikRewardedVideoAMoAd extends LorlevikRewardedVideoCustomEvent {
    static final String KEY_SID = "sid";
    private static final String NAME = "AMoAd";
    /**
     * Applied to the shared ad on every load, before isLoaded is checked.
     */
    private static final boolean CANCELLABLE = false;

    private static final String TAG = "LorlevikRewardedVideoAMoAd";

    /**
     * Forwards every AMoAd callback to this adapter's own handlers, which drive the status and
     * notify the Lorlevik listener.
     */
    final AMoAdInterstitialVideo.Listener adListener = new AMoAdInterstitialVideo.Listener() {
        @Override
        public void onLoad(AMoAdInterstitialVideo sender, AdResult result) {
            onAdLoaded(sender, result);
        }

        @Override
        public void onStart(AMoAdInterstitialVideo sender) { onAdStarted(); }

        @Override
        public void onComplete(AMoAdInterstitialVideo sender) {
            onAdComplete();
        }

        @Override
        public void onFailed(AMoAdInterstitialVideo sender){
            onAdFailed();
        }

        @Override
        public void onShown(AMoAdInterstitialVideo sender) {
            onAdShown();
        }

        @Override
        public void onDismissed(AMoAdInterstitialVideo sender) {
            onAdDismissed();
        }

        @Override
        public void onClick(AMoAdInterstitialVideo sender) { onAdClick(); }
    };

    /**
     * The public constructor backs these with LogWriterImpl, AMoAdLogger.getInstance and
     * AMoAdInterstitialVideo.sharedInstance.
     */
    public interface IDependencies {
        public LogWriter getLogWriter();
        public AMoAdLogger getAMoAdLogger();
        public AMoAdInterstitialVideo getSharedAdInstance(
                final Context context,
                final String sid,
                final String tag
        );
    }

    private final IDependencies deps;
    private final LogWriter logcat;

    private final String sid;
    private final String tag;

    LorlevikRewardedVideoAMoAd(
            final Map<String, String> parameters,
            final Activity activity,
            final Boolean sandboxModeEnabled,
            final Boolean loggingEnabled,
            final Listener listener,
            final LorlevikAdRequestTargeting targeting,
            final FullscreenVideoSettings settings,
            final IDependencies deps
    ) {
        super(parameters, sandboxModeEnabled, loggingEnabled, listener, targeting, settings);

        this.deps = deps;
        this.logcat = deps.getLogWriter();

        // A missing sid fails construction with WRONG_CONFIGURATION. A key that is present with a
        // null value passes this check and stores null.
        if (!parameters.containsKey(KEY_SID)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
        }
        this.sid = parameters.get(KEY_SID);
        // A new random tag for each adapter, passed with sid to every sharedInstance call, so load
        // and show always ask for the same sid and tag.
        this.tag = UUID.randomUUID().toString();

        // loggingEnabled is a Boolean, so null throws NullPointerException when unboxed. false
        // leaves the AMoAd logger as it is rather than turning it off.
        if(loggingEnabled) {
            deps.getAMoAdLogger().setEnabled(true);
        }
    }

    public LorlevikRewardedVideoAMoAd(
            final Map<String, String> parameters,
            final Activity activity,
            final Boolean sandboxModeEnabled,
            final Boolean loggingEnabled,
            final Listener listener,
            final LorlevikAdRequestTargeting targeting,
            final FullscreenVideoSettings settings
    ) {
        this(
                parameters,
                activity,
                sandboxModeEnabled,
                loggingEnabled,
                listener,
                targeting,
                settings,
                new IDependencies() {
                    @Override
                    public LogWriter getLogWriter() {
                        return new LogWriterImpl(null, null);
                    }

                    @Override
                    public AMoAdLogger getAMoAdLogger() {
                        return AMoAdLogger.getInstance();
                    }

                    @Override
                    public AMoAdInterstitialVideo getSharedAdInstance(
                            final Context context,
                            final String sid,
                            final String tag
                    ) {
                        return AMoAdInterstitialVideo.sharedInstance(context, sid, tag);
                    }
                }
        );
    }

    @Override
    public void load(final Map<String, String> parameters, final Activity activity) {
        // Any other status, including LOADED or NOT_DISPLAYABLE after a failure, turns load into a
        // warning and a no-op.
        if (loadStatus() != AdnetworkStatus.NOT_LOADED) {
            logcat.warn(TAG, "LorlevikRewardedVideoAMoAd#load already kicked.");
            return;
        }

        // Status must be LOADING before the SDK can call back, because onAdLoaded throws unless
        // the status is LOADING.
        setAdnetworkStatus(AdnetworkStatus.LOADING);

        final AMoAdInterstitialVideo ad = getSharedAdInstance(activity);
        ad.setListener(adListener);
        ad.setCancellable(CANCELLABLE);

        // If the shared instance for this sid and tag already reports loaded, the adapter reports
        // ILLEGAL_STATE instead of loading, which sets the status to NOT_DISPLAYABLE.
        if (ad.isLoaded()) {
            notifyLoadError(
                    LorlevikErrorCode.ILLEGAL_STATE,
                    null
            );
            return;
        }

        ad.load(activity);
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return adnetworkStatus;
    }

    @Override
    public void show(final Activity activity) {
        final AMoAdInterstitialVideo ad = getSharedAdInstance(activity);
        // The adapter status and the SDK's isLoaded must both agree. Otherwise the listener gets a
        // play error with ILLEGAL_STATE and the status becomes NOT_DISPLAYABLE.
        if (loadStatus() != AdnetworkStatus.LOADED || !ad.isLoaded()) {
            notifyPlayError(
                    LorlevikErrorCode.ILLEGAL_STATE,
                    null
            );

            return;
        }

        ad.show(activity);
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
        return "5.2.30";
    }

    /**
     * Reached through adListener.onLoad. A call while the status is anything other than LOADING
     * throws IllegalStateException.
     */
    private void onAdLoaded(final AMoAdInterstitialVideo sender, final AdResult result) {
        if (loadStatus() != AdnetworkStatus.LOADING) {
            throw new IllegalStateException("Anomaly pattern detected!");
        }

        // Empty becomes NO_ADS, and every other result that is not Success becomes LOAD_FAILED.
        if (result != AdResult.Success) {
            notifyLoadError(
                    result == AdResult.Empty ? LorlevikErrorCode.NO_ADS : LorlevikErrorCode.LOAD_FAILED,
                    null
            );

            return;
        }

        // A Success result whose sender still reports not loaded is treated as inconsistent and
        // throws.
        if (!sender.isLoaded()) {
            throw new IllegalStateException("Anomaly pattern detected!");
        }

        // The status is LOADED before onLoaded runs, so a listener that calls show from inside
        // onLoaded passes the status check.
        setAdnetworkStatus(AdnetworkStatus.LOADED);
        listener.onLoaded(this);
    }

    private void onAdStarted() {
        listener.onStarted(this);
    }

    private void onAdShown() {
        listener.onOpened(this);
    }

    private void onAdDismissed() {
        listener.onClosed(this);
    }

    private void onAdClick() {
        listener.onClicked(this);
    }

    /**
     * The reward callback fires when AMoAd reports that the video completed, not when it is
     * dismissed.
     */
    private void onAdComplete() {
        listener.onShouledReward(this);
    }

    private void onAdFailed() {
        // Outside LOADED this only logs a warning; the play error is still reported and the status
        // still becomes NOT_DISPLAYABLE.
        if (loadStatus() != AdnetworkStatus.LOADED) {
            logcat.warn(
                    TAG,
                    "`onAdFailed` called when **not** playing."
            );
        }

        notifyPlayError(LorlevikErrorCode.VIDEO_PLAY_FAILED, null);
    }

    private void notifyPlayError(
            final LorlevikErrorCode error,
            final String message
    ) {
        // The status changes before the listener runs, so the listener already sees
        // NOT_DISPLAYABLE. notifyLoadError follows the same order.
        setAdnetworkStatus(AdnetworkStatus.NOT_DISPLAYABLE);

        listener.onFailedToPlay(
                this,
                error,
                message,
                new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty()
        );
    }

    private void notifyLoadError(
            final LorlevikErrorCode error,
            final String message
    ) {
        setAdnetworkStatus(AdnetworkStatus.NOT_DISPLAYABLE);

        listener.onFailedToLoad(
                this,
                error,
                message,
                new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty()
        );
    }

    private AMoAdInterstitialVideo getSharedAdInstance(final Context context) {
        return deps.getSharedAdInstance(context, this.sid, this.tag);
    }

    /**
     * Every status change made in this class goes through this setter.
     */
    void setAdnetworkStatus(final AdnetworkStatus status) {
        this.adnetworkStatus = status;
    }
}
