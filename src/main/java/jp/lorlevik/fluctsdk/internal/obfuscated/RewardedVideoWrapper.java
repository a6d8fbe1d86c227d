/*
 * Wraps one rewarded-video adapter, created through a CustomEventFactory, and relays its callbacks
 * to a StateListener behind a small state machine. load marks the ad LOADING and may post a
 * timeout on the Handler, and onLoaded moves it to LOADED. show then moves it to PLAY, and
 * play-phase callbacks pass only in PLAY. A load failure or timeout returns it to NOT_LOADED.
 * After destroy, load, show and every adapter callback return early.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

// SDKがアダプターを呼び出す処理を担います。
public class RewardedVideoWrapper implements LorlevikRewardedVideoCustomEvent.Listener {
    final private AdCreative config;
    final private StateListener listener;
    final private LorlevikRewardedVideoCustomEvent customEvent;
    final private AdNetworkTimeouts timeoutConfig;
    final private Handler handler;
    /**
     * Set by load when the adapter has a timeout configured; cancelTimeout passes it to
     * handler.removeCallbacks.
     */
    private RewardedVideoWrapper.LoadTimeoutTask timeoutTask;
    /**
     * Never reset to false once destroy sets it.
     */
    private boolean destroyed = false;

    /**
     * load sets LOADING from any state, onLoaded moves LOADING to LOADED, show moves LOADED to
     * PLAY, and a load failure or timeout moves LOADING to NOT_LOADED; only load leaves PLAY.
     */
    private LoadState state;

    /**
     * The constant's name is the description text sent with a timeout failure.
     */
    enum TimeoutMessage {
        LORLEVIK_TIMEOUT
    }

    enum LoadState {
        NOT_LOADED,

        LOADING,

        LOADED,

        // 多重表示防止用
        PLAY,
    }

    /**
     * このアプリはどの広告を読み込むのか、
     * この広告を読み込んだことをアプリにお知らせするために使用するオブジェクトは何か-
     * を受け取ります。
     * @param config 広告読み込み設定
     * @param listener 読み込み状態をお知らせするオブジェクト
     */
    RewardedVideoWrapper(
            AdCreative config,
            Activity activity,
            Boolean isRewardedAdvertisingIdTrackingEnabled,
            Boolean isRewardedPlayable,
            RewardedVideoWrapper.StateListener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings fullscreenVideoSettings,
            CustomEventFactory customEventFactory) throws
                    ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
                    InstantiationException, IllegalAccessException {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one, such as the main thread.
        this(config, activity, isRewardedAdvertisingIdTrackingEnabled, isRewardedPlayable, listener,
                targeting, fullscreenVideoSettings, customEventFactory,
                new Handler(), LoadState.NOT_LOADED, new AdNetworkTimeouts());
    }

    RewardedVideoWrapper(
            AdCreative config,
            Activity activity,
            Boolean isRewardedAdvertisingIdTrackingEnabled,
            Boolean isRewardedPlayable,
            RewardedVideoWrapper.StateListener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings fullscreenVideoSettings,
            CustomEventFactory customEventFactory,
            Handler handler,
            LoadState state,
            AdNetworkTimeouts timeoutConfig) throws
                ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
                InstantiationException, IllegalAccessException {
        // The adapter is created first and receives this as its listener before the other fields
        // are set; a reflective failure aborts construction with its exception.
        this.customEvent = customEventFactory.createCustomEvent(
                config, activity, isRewardedAdvertisingIdTrackingEnabled, isRewardedPlayable, this,
                targeting, fullscreenVideoSettings);
        this.config = config;
        this.listener = listener;
        this.handler = handler;
        this.state = state;
        this.timeoutConfig = timeoutConfig;
    }

    /**
     * SDKが対象広告の読み込み状態に応じたcallbackを呼び出した際に、
     * アプリ側へもこれを伝えるためのinterface。
     */
    interface StateListener {
        void onLoaded2(RewardedVideoWrapper adapter);
        void onOpened2(RewardedVideoWrapper adapter);
        void onStarted2(RewardedVideoWrapper adapter);
        void onClosed2(RewardedVideoWrapper adapter);
        void onFailedToLoad2(RewardedVideoWrapper adapter, LorlevikErrorCode errorCode, String description, FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);
        void onFailedToPlay2(RewardedVideoWrapper adapter, LorlevikErrorCode errorCode, String description, FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo);
        void onReward(RewardedVideoWrapper adapter);
        void onClicked2(RewardedVideoWrapper adapter);
    }

    public String getName() {
        return customEvent.getName();
    }

    /**
     * アダプタのバージョン取得
     */
    public String getSdkVersion() {
        return customEvent.getSdkVersion();
    }

    AdCreative getConfig() {
        return config;
    }

    /**
     * 広告が読み込まれているかチェックします。
     */
    boolean isLoaded() {
        // Reads the adapter's own status and does not consult state.
        return customEvent.loadStatus() == AdnetworkStatus.LOADED;
    }

    /**
     * Does nothing unless state is LOADED; since nothing but load leaves PLAY, a second show is
     * ignored until the ad is loaded again.
     */
    void show(final Activity activity) {
        if (destroyed) {
            return;
        }

        if (state != LoadState.LOADED) {
            return;
        }

        // show処理を実行する前にステートを変更して、多重呼び出しを防ぐ
        state = LoadState.PLAY;

        customEvent.show(activity);
    }

    void load(final Activity activity) {
        if (destroyed) {
            return;
        }

        if (isTimeoutEnabled()) {
            timeoutTask = new LoadTimeoutTask(new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            // The delay is looked up by adapter class name, and the task carries an empty creative
            // info.
            handler.postDelayed(timeoutTask, timeoutConfig.getTimeout(this.config.getAdapterClassName()));
        }

        // State is set before the adapter's load so that an onLoaded or onFailedToLoad issued from
        // inside that call passes the LOADING check.
        state = LoadState.LOADING;

        customEvent.load(config.getData(), activity);
    }

    // 広告を閉じた
    @Override
    public void onClosed(LorlevikRewardedVideoCustomEvent event) {
        if (destroyed) {
            return;
        }
        // Play-phase callbacks such as this one reach the listener only after show has set PLAY.
        if (state != LoadState.PLAY) {
            return;
        }

        listener.onClosed2(this);
    }

    @Override
    public void onFailedToLoad(
            LorlevikRewardedVideoCustomEvent event,
            LorlevikErrorCode errorCode,
            String description,
            FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo) {
        // The timeout is cancelled before the destroyed and state checks, so it is removed even
        // when this callback is otherwise ignored.
        cancelTimeout();

        if (destroyed) {
            return;
        }
        // A failure arriving after the timeout already reported CONNECTION_TIMEOUT finds
        // NOT_LOADED and is dropped, so one load is not reported as failed twice.
        if (state != LoadState.LOADING) {
            return;
        }

        state = LoadState.NOT_LOADED;

        listener.onFailedToLoad2(this, errorCode, description, creativeInfo);
    }

    @Override
    public void onFailedToPlay(
            LorlevikRewardedVideoCustomEvent event,
            LorlevikErrorCode errorCode,
            String description,
            FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo) {
        if (destroyed) {
            return;
        }
        if (state != LoadState.PLAY) {
            return;
        }

        listener.onFailedToPlay2(this, errorCode, description, creativeInfo);
    }

    @Override
    public void onLoaded(LorlevikRewardedVideoCustomEvent event) {
        cancelTimeout();

        if (destroyed) {
            return;
        }
        // A late success after a timeout finds NOT_LOADED and is dropped, so the listener never
        // gets both a timeout failure and onLoaded2 for one load.
        if (state != LoadState.LOADING) {
            return;
        }

        state = LoadState.LOADED;

        listener.onLoaded2(this);
    }

    @Override
    public void onOpened(LorlevikRewardedVideoCustomEvent event) {
        if (destroyed) {
            return;
        }
        if (state != LoadState.PLAY) {
            return;
        }

        listener.onOpened2(this);
    }
    @Override
    public void onClicked(LorlevikRewardedVideoCustomEvent event) {
        if (destroyed) {
            return;
        }
        if (state != LoadState.PLAY) {
            return;
        }

        listener.onClicked2(this);
    }

    @Override
    public void onStarted(LorlevikRewardedVideoCustomEvent event) {
        if (destroyed) {
            return;
        }
        if (state != LoadState.PLAY) {
            return;
        }

        listener.onStarted2(this);
    };

    /**
     * 報酬付与
     */
    @Override
    public void onShouledReward(LorlevikRewardedVideoCustomEvent event) {
        // Unlike the play callbacks, the reward is not gated on state; only destroy suppresses it.
        if (destroyed) {
            return;
        }

        listener.onReward(this);
    }

    /**
     * Timeouts are configured per adapter class name; without one, load posts no task and
     * cancelTimeout does nothing.
     */
    private boolean isTimeoutEnabled() {
        return timeoutConfig.hasTimeout(config.getAdapterClassName());
    }

    private void cancelTimeout() {
        if (isTimeoutEnabled()) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Removes the pending timeout first so it cannot report after destroy, then destroys the
     * adapter; load and show also return early once the flag is set.
     */
    public void destroy() {
        cancelTimeout();
        customEvent.destroy();

        destroyed = true;

        // 既にそれぞれのコールバックが走っているのを、
        // destroyの後に来ても無視できるようにするフラグ
    }

    class LoadTimeoutTask implements Runnable {
        private final FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo;

        public LoadTimeoutTask(FullscreenVideoLogEventBuilder.ExtraCreativeInfo creativeInfo) {
            this.creativeInfo = creativeInfo;
        }

        @Override
        public void run() {
            // Runs on the handler's thread after the delay and reports CONNECTION_TIMEOUT only if
            // that load is still LOADING; resetting to NOT_LOADED makes a late adapter result be
            // dropped.
            if (state == LoadState.LOADING) {
                state = LoadState.NOT_LOADED;
                listener.onFailedToLoad2(RewardedVideoWrapper.this, LorlevikErrorCode.CONNECTION_TIMEOUT, TimeoutMessage.LORLEVIK_TIMEOUT.toString(), creativeInfo);
            }
        }
    }

    /**
     * Lets the full constructor receive a non-reflective way to create the adapter; the wrapper
     * passes itself as the adapter's listener.
     */
    interface CustomEventFactory {
        LorlevikRewardedVideoCustomEvent createCustomEvent(
            AdCreative config,
            Activity activity,
            Boolean isRewardedAdvertisingIdTrackingEnabled,
            Boolean isRewardedPlayable,
            LorlevikRewardedVideoCustomEvent.Listener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings fullscreenVideoSettings) throws
                ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
                InvocationTargetException, InstantiationException;
    }

    /**
     * asSubclass throws ClassCastException if the loaded class is not a
     * LorlevikRewardedVideoCustomEvent. Other lookup or construction failures surface as the
     * declared checked exceptions, and exceptions from the adapter's constructor arrive wrapped in
     * InvocationTargetException.
     */
    static class ReflectiveCustomEventFactory implements CustomEventFactory {

        @Override
        public LorlevikRewardedVideoCustomEvent createCustomEvent(
            AdCreative config,
            Activity activity,
            Boolean isRewardedAdvertisingIdTrackingEnabled,
            Boolean isRewardedPlayable,
            LorlevikRewardedVideoCustomEvent.Listener listener,
            LorlevikAdRequestTargeting targeting,
            FullscreenVideoSettings fullscreenVideoSettings) throws
                ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
                InvocationTargetException, InstantiationException {
            // The adapter class name is taken relative to the jp.lorlevik.mediation package, and the
            // class must have a public constructor with exactly this parameter order.
            return Class.forName("jp.lorlevik.mediation." + config.getAdapterClassName())
                    .asSubclass(LorlevikRewardedVideoCustomEvent.class)
                    .getConstructor(Map.class, Activity.class, Boolean.class, Boolean.class,
                            LorlevikRewardedVideoCustomEvent.Listener.class,
                            LorlevikAdRequestTargeting.class, FullscreenVideoSettings.class)
                    .newInstance(config.getData(), activity,
                            isRewardedAdvertisingIdTrackingEnabled, isRewardedPlayable,
                            listener, targeting, fullscreenVideoSettings);
        }
    }
}
