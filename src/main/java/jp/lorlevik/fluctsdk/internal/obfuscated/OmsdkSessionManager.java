/*
 * Prepares a viewability measurement session for an ad web view and reports the outcome through
 * SessionListener. The constructor gets the measurement object from a MeasurementFactory, passing
 * the callback field. start then either initializes it or, when the factory reports measurement
 * disabled, goes straight to onInitialized. onInitialized turns an error into ErrorResult;
 * otherwise it wraps a display session, or a no-op watcher when disabled, in SuccessResult.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;

public class OmsdkSessionManager {
    /**
     * The private constructor means only the two nested classes can extend SessionResult, so a
     * listener can branch on ErrorResult versus SuccessResult.
     */
    public abstract static class SessionResult {
        private SessionResult() {}

        public static class ErrorResult extends SessionResult {
            private final Throwable error;

            public ErrorResult(Throwable error) {
                this.error = error;
            }

            public Throwable getError() {
                return error;
            }
        }

        public static class SuccessResult extends SessionResult {
            private final WebViewWatcher adSession;

            public SuccessResult(WebViewWatcher adSession) {
                this.adSession = adSession;
            }

            public WebViewWatcher getAdSession() {
                return adSession;
            }
        }
    }

    /**
     * Supplies both the measurement object and the enabled switch; the public constructor's
     * factory ignores adEventTracker and reads useBannerOmsdk.
     */
    interface MeasurementFactory {
        OmidSessionManager createMeasurement(
                Context context,
                AdEventTracker adEventTracker,
                OmidSessionManager.Callback callback);
        boolean isEnabled();
    }

    public interface SessionListener {
        void onResult(SessionResult sessionResult);
    }

    private final SessionListener listener;
    private final MeasurementFactory measurementFactory;
    private final OmidSessionManager measurement;
    /**
     * Field initializers run before the constructor body, so this callback is already set when it
     * is passed to createMeasurement.
     */
    final OmidSessionManager.Callback callback = new OmidSessionManager.Callback() {
        @Override
        public void onInitializeResult(Throwable throwable) {
            onInitialized(throwable);
        }
    };

    public OmsdkSessionManager(
            Context context,
            AdEventTracker adEventTracker,
            SessionListener listener) {
        this(context, adEventTracker, listener, new MeasurementFactory() {
            @Override
            public OmidSessionManager createMeasurement(Context context,
                                                          AdEventTracker adEventTracker,
                                                          OmidSessionManager.Callback callback) {
                return new OmidSessionManager(context, callback);
            }

            @Override
            public boolean isEnabled() {
                return Lorlevik.useBannerOmsdk();
            }
        });
    }

    OmsdkSessionManager(
            Context context,
            AdEventTracker adEventTracker,
            SessionListener listener,
            MeasurementFactory measurementFactory) {
        this.listener = listener;
        this.measurementFactory = measurementFactory;
        // The measurement object is created even when measurement is disabled; start then leaves
        // it uninitialized.
        this.measurement = measurementFactory.createMeasurement(context, adEventTracker, callback);
    }

    public void start() {
        if (measurementFactory.isEnabled()) {
            measurement.initialize();
        } else {
            // OMSDK 無効時は NoOpWebViewHandler を通知する
            onInitialized(null);
        }
    }

    private void onInitialized(Throwable throwable) {
        if (throwable != null) {
            listener.onResult(new SessionResult.ErrorResult(throwable));
        } else {
            // isEnabled is asked again here rather than remembered from start, so with the default
            // factory a flag change between start and the callback changes which watcher is
            // returned. createDisplaySession is reached only after an initialization that reported
            // no error.
            WebViewWatcher adSession = !measurementFactory.isEnabled() ? new NoOpWebViewHandler() : new OmidDisplaySession(
                    measurement.createDisplaySession());
            listener.onResult(new SessionResult.SuccessResult(adSession));
        }
    }
}
