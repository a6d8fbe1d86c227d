/*
 * Initializes the Open Measurement library and returns an OmsdkSession for one VAST ad. The
 * constructor builds the manager through OmsdkFactory with this object's callback, start asks the
 * manager to initialize, and the result comes back through omsdkCallback to onOmsdkInitialized. A
 * failure is passed on as FailureResult. Otherwise the caller gets SuccessResult, which holds a
 * VideoOmsdkSession when the fullscreen setting is on and a native session can be made, and a
 * NoOpOmsdkSession in every other case.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.internal.obfuscated.OmidSessionManager;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Initializes OmsdkSession.
 */
public class VideoOmsdkSessionInitializer {
    private final LogWriter logWriter;
    private final InitializeCallback resultCallback;
    private final VastAd vastAd;
    private final AdEventTracker tracker;
    private final OmsdkFactory factory;
    private final OmidSessionManager omsdk;

    public interface InitializeCallback {
        void onInitializeResult(InitializeResult result);
    }

    /**
     * Nothing is reported until the manager invokes the callback given at construction.
     */
    public void start() {
        logWriter.debug("VideoOmsdkSessionInitializer", "Start OMSDK initialize...");
        omsdk.initialize();
    }

    public VideoOmsdkSessionInitializer(Context context,
                                        VastAd vastAd,
                                        AdEventTracker tracker,
                                        LogWriter logWriter,
                                        InitializeCallback resultCallback) {
        // Default factory: a real manager, with the fullscreen switch read from a static SDK-wide
        // setting each time initialization completes.
        this(context, vastAd, tracker, logWriter, resultCallback, new OmsdkFactory() {
            @Override
            public OmidSessionManager createOmsdk(Context context, OmidSessionManager.Callback callback) {
                return new OmidSessionManager(context, callback);
            }

            @Override
            public boolean isFullscreenOmsdkEnabled() {
                return Lorlevik.useFullscreenAdsOmsdk();
            }
        });
    }

    public VideoOmsdkSessionInitializer(Context context,
                                        VastAd vastAd,
                                        AdEventTracker tracker,
                                        LogWriter logWriter,
                                        InitializeCallback resultCallback,
                                        OmsdkFactory omsdkFactory) {
        this.vastAd = vastAd;
        this.tracker = tracker;
        this.logWriter = logWriter;
        this.resultCallback = resultCallback;
        this.factory = omsdkFactory;

        // omsdkCallback is declared below, but instance field initializers run before this body,
        // so it is already set here.
        this.omsdk = omsdkFactory.createOmsdk(context, omsdkCallback);
    }

    /**
     * Forwards the manager's result; a null Throwable means success.
     */
    private final OmidSessionManager.Callback omsdkCallback = new OmidSessionManager.Callback() {
        @Override
        public void onInitializeResult(Throwable e) {
            onOmsdkInitialized(e);
        }
    };


    /**
     * The private constructor limits results to the two nested kinds, so callers can branch with
     * instanceof.
     */
    static public abstract class InitializeResult {
        private InitializeResult() {

        }

        public static class SuccessResult extends InitializeResult {
            public final OmsdkSession session;

            public SuccessResult(OmsdkSession session) {
                this.session = session;
            }
        }

        public static class FailureResult extends InitializeResult {

            public final Throwable error;

            /**
             * Package-private, so only code in this package creates failures.
             */
            FailureResult(Throwable error) {
                this.error = error;
            }
        }
    }

    void onOmsdkInitialized(Throwable e) {
        if (e != null) {
            logWriter.debug("VideoOmsdkSessionInitializer", "OMSDK initialize failed.");
            resultCallback.onInitializeResult(new InitializeResult.FailureResult(e));
            return;
        }

        logWriter.debug("VideoOmsdkSessionInitializer", "OMSDK initialized.");

        OmsdkSession session;

        // A null native session falls back to the no-op session instead of failing, so
        // initialization still reports success.
        if (factory.isFullscreenOmsdkEnabled()) {
            OmidSessionManager.NativeAdSession nativeSession = omsdk.createNativeSession(vastAd, tracker);
            if (nativeSession != null) {
                session = new VideoOmsdkSession(vastAd, nativeSession, logWriter, tracker);
            } else {
                session = new NoOpOmsdkSession();
            }
        } else {
            session = new NoOpOmsdkSession();
        }

        resultCallback.onInitializeResult(new InitializeResult.SuccessResult(session));
    }

    /**
     * Keeps manager creation and the setting check behind one interface, which the second
     * constructor takes in place of the defaults.
     */
    interface OmsdkFactory {
        boolean isFullscreenOmsdkEnabled();
        OmidSessionManager createOmsdk(Context context, OmidSessionManager.Callback callback);
    }
}
