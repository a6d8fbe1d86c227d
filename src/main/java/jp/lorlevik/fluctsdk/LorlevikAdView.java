/*
 * A FrameLayout that loads one banner into itself. loadAd builds the delivery parameters with
 * RequestParamsFactory, turns the targeting's key-values into page parameters and starts an Open
 * Measurement session. When that session reports back, it creates an AdWebViewHandler that renders
 * the banner. The handler reports through webViewListener, which forwards load, failure and unload
 * to the publisher's Listener and opens clicked URLs and requested videos through ActivityStarter.
 * destroy hands teardown to the handler.
 */
package jp.lorlevik.fluctsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import jp.lorlevik.fluctsdk.internal.obfuscated.AdWebViewHandler;
import jp.lorlevik.fluctsdk.internal.obfuscated.DlvParams;
import jp.lorlevik.fluctsdk.internal.obfuscated.HtmlTemplateBuilder;
import jp.lorlevik.fluctsdk.internal.obfuscated.NoOpWebViewHandler;
import jp.lorlevik.fluctsdk.internal.obfuscated.OmsdkSessionManager;
import jp.lorlevik.fluctsdk.internal.obfuscated.RequestBuilder;
import jp.lorlevik.fluctsdk.internal.obfuscated.RequestParamsFactory;
import jp.lorlevik.fluctsdk.internal.obfuscated.WebViewWatcher;
import jp.lorlevik.fluctsdk.shared.ActivityStarter;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.targeting.CustomKvStringifier;

/**
 * A banner (group id, unit id, size in dp): loadAd builds the delivery parameters, starts Open
 * Measurement and shows the ad HTML with the MRAID script in a WebView inside this view. A click
 * opens the browser.
 */
public class LorlevikAdView extends FrameLayout {

    public interface Listener {
        void onLoaded();

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onUnloaded();

        void onLeftApplication();
    }

    public static class Settings {
        /**
         * May be null. It is passed to the handler unchanged, so it takes effect only if
         * setSettings is called before the session callback creates the handler.
         */
        private final Long loadTimeoutMillis;

        public Settings(Long loadTimeoutMillis) {
            this.loadTimeoutMillis = loadTimeoutMillis;
        }

        public Long getLoadTimeoutMillis() {
            return loadTimeoutMillis;
        }
    }

    private static final String TAG = "LorlevikAdView";

    private final String groupId;
    private final String unitId;
    private final Integer width;
    private final Integer height;
    private final LorlevikAdRequestTargeting targeting;
    private final Listener listener;
    private final RequestBuilder htmlBuilder;
    private final LogWriter logWriter = new LogWriterImpl("[LorlevikSDK] ", null);
    private Settings settings;
    /**
     * Null before the Open Measurement result arrives and again after onDestroyed. destroy does
     * nothing while it is null.
     */
    private AdWebViewHandler handler;

    public LorlevikAdView(Context context, String groupId, String unitId, Integer width, Integer height,
                          LorlevikAdRequestTargeting targeting, Listener listener) {
        this(context, groupId, unitId, width, height, targeting, listener, new HtmlTemplateBuilder());
    }

    /**
     * Package-visible constructor that accepts any RequestBuilder. The public constructor uses
     * HtmlTemplateBuilder, while BidLiftBannerOptimizer passes an MraidHtmlTemplate.
     */
    LorlevikAdView(Context context, String groupId, String unitId, Integer width, Integer height,
                   LorlevikAdRequestTargeting targeting, Listener listener, RequestBuilder htmlBuilder) {
        super(context);
        this.groupId = groupId;
        this.unitId = unitId;
        this.width = width;
        this.height = height;
        this.targeting = targeting;
        this.listener = listener;
        this.htmlBuilder = htmlBuilder;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Child-directed targeting gets no banner (NO_ADS_FOR_CHILD_USERS).
     */
    public void loadAd() {
        final DlvParams params;
        try {
            params = new RequestParamsFactory(this, logWriter).createRequest(groupId, false, targeting, Lorlevik.useBannerOmsdk());
        } catch (IllegalArgumentException e) {
            listener.onFailedToLoad(LorlevikErrorCode.NO_ADS_FOR_CHILD_USERS);
            return;
        }
        // With no targeting there are no custom key-value page parameters.
        final String pageParams = targeting == null ? null : new CustomKvStringifier(targeting).stringify();
        // The handler is created only inside this callback, so until the session result arrives,
        // handler stays null.
        new OmsdkSessionManager(getContext(), new AdEventTracker(), new OmsdkSessionManager.SessionListener() {
            @Override
            public void onResult(OmsdkSessionManager.SessionResult result) {
                // Without Open Measurement the banner is still shown, unmeasured.
                WebViewWatcher watcher = result instanceof OmsdkSessionManager.SessionResult.SuccessResult
                        ? ((OmsdkSessionManager.SessionResult.SuccessResult) result).getAdSession()
                        : new NoOpWebViewHandler();
                handler = new AdWebViewHandler(LorlevikAdView.this, params, groupId, unitId, width, height, pageParams,
                        webViewListener, logWriter, htmlBuilder, new Handler(Looper.getMainLooper()), settings, watcher);
                handler.load();
            }
        }).start();
    }

    public void destroy() {
        if (handler != null) {
            handler.destroy();
        }
    }

    private void openBrowser(Uri uri) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an Activity.
        ActivityStarter.Result result = new ActivityStarter(getContext(), uri).prepare(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (result instanceof ActivityStarter.Succeeded) {
            ((ActivityStarter.Succeeded) result).launch();
            // onLeftApplication is reported only after the launch succeeds. When no browser is
            // found, only a warning is logged and the listener hears nothing.
            listener.onLeftApplication();
        } else {
            logWriter.warn(TAG, "No browser for " + uri);
        }
    }

    /**
     * Instance field initializers run during construction, so this listener exists before loadAd
     * passes it to the handler.
     */
    private final AdWebViewHandler.AdWebViewListener webViewListener = new AdWebViewHandler.AdWebViewListener() {
        @Override
        public void onLoaded() {
            listener.onLoaded();
        }

        @Override
        public void onDestroyed() {
            // Clearing the reference stops a later destroy from reaching a handler that is already
            // destroyed.
            handler = null;
            listener.onUnloaded();
        }

        @Override
        public void onUrlClicked(Uri url) {
            openBrowser(url);
        }

        @Override
        public void onVideoRequested(String videoUrl) {
            // A requested video is opened as a URL, the same way a clicked link is.
            openBrowser(Uri.parse(videoUrl));
        }

        @Override
        public void onViewable(boolean viewable) {
            // Viewability changes are only logged and never reach the Listener.
            logWriter.debug(TAG, "viewable: " + viewable);
        }

        @Override
        public void onFailedToLoad(LorlevikErrorCode errorCode) {
            listener.onFailedToLoad(errorCode);
        }
    };
}
