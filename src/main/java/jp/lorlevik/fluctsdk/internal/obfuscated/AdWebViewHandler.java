/*
 * Shows one ad in a WebView inside the given container. load builds the ad HTML, passes it through
 * the watcher's script injection and loads it. It then inserts the WebView as the container's only
 * child and starts both a timeout and viewability observation. The load succeeds only after two
 * signals, in either order: the WebView's page-finished callback and a lorlevik-scheme success URL
 * from the page. Then onLoadReady sends the initial MRAID state scripts and reports onLoaded.
 * Navigation is intercepted and routed by scheme, and failures reach the listener through
 * notifyFailure, which ends in destroy.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.net.Uri;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.LogWriter;

/**
 * The handler for displaying ad in WebView
 */
public class AdWebViewHandler {

    /**
     * Used when the settings object is null or gives no load timeout; the value sets how long
     * after load the timeout runnable fires.
     */
    static final Long DEFAULT_TIMEOUT_MILLIS = 5_000L;
    /**
     * Static, so shared by all handlers; a load or HTTP error fails the ad only when its URL
     * string equals an entry exactly, while errors from any other URL are only logged.
     */
    static final Set<String> trustedUrls = new HashSet<String>();
    /**
     * A single instance per handler, so removeCallbacks in cancelTimeout removes exactly the
     * runnable that load posted.
     */
    final TimeoutRunnable timeoutRunnable = new TimeoutRunnable();

    static {
        trustedUrls.add("https://ads.example/p.js");
    }

    /**
     * Built from the pixel width and height and used when load adds the WebView to the container.
     */
    private final FrameLayout.LayoutParams layoutParams;
    private final WebView webView;
    private final ViewVisibilityObserver viewabilityTracker;

    private final RequestBuilder htmlBuilder;
    private final MraidScriptLoader session;

    private final int widthPx;
    private final int heightPx;
    private final String groupId;
    private final String unitId;
    /**
     * Width and height are kept as given in dp; they feed the request and the MRAID size scripts,
     * and onLoadReady throws if either is null.
     */
    private final Integer width;
    private final Integer height;
    private final String pageParams;

    private final FrameLayout container;
    final MraidScriptBuilder messageFactory;

    private final AdWebViewListener listener;

    private final DlvParams adParams;
    private final LogWriter logWriter;
    private final UriParser uriParser;
    final WebViewClient webViewClient;
    private final Handler handler;
    private final long timeoutMillis;
    private final WebViewWatcher webViewWatcher;

    /**
     * Passed to the default WebView factory; it forwards console output to the log writer and
     * answers every JavaScript dialog through confirmJsDialog, so the page never shows one.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            logConsoleMessage(consoleMessage);
            // Returning false leaves the message unhandled, so the WebView's default console
            // handling still runs after it is logged.
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return confirmJsDialog(result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return confirmJsDialog(result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return confirmJsDialog(result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return confirmJsDialog(result);
        }
    };

    /**
     * Set to STARTED by load and DESTROYED by destroy; verifyViewTree and onPageFinished2 decide
     * what is legal from it.
     */
    LoadState state = LoadState.INITIALIZED;
    /**
     * Holds the two completion signals; onLoadReady goes past its first check only once both are
     * set.
     */
    private final LoadFlags loadFlags = new LoadFlags();

    /**
     * Registered on the container in the constructor and removed in destroy; every layout pass
     * rechecks the container's children.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onGlobalLayout2();
        }
    };
    /**
     * Set by the ad's addEventListener commands and cleared in onLoadReady; while false,
     * viewability or exposure changes are only logged, not sent to the page.
     */
    boolean viewabilityListening = false;
    boolean exposureListening = false;

    private final ViewVisibilityObserver.VisibilityListener viewabilityCallback = new ViewVisibilityObserver.VisibilityListener() {
        @Override
        public void onVisibilityChanged(float ratio, boolean isDetached, boolean isShown, boolean isCovered) {
            onViewabilityChanged(ratio, isDetached, isShown, isCovered);
        }
    };
    final WebViewWatcher.Listener webViewCallback = new WebViewWatcher.Listener() {
        @Override
        public void onIllegalChange() {
            notifyIllegalState();
        }
    };

    /**
     * constructor
     *
     * @param container                  the layout in which the ad is inserted
     * @param adParams                   the ad parameters
     * @param groupId                    the group id
     * @param unitId                     the unit id
     * @param width                      the ad width
     * @param height                     the ad height
     * @param pageParams                 the page parameters
     * @param listener                   the listener named {@link AdWebViewListener}
     * @param logWriter                  the logWriter for log
     * @param htmlBuilder                the html builder for building ad content in html format
     * @param handler                    the handler for scheduling timeout
     * @param adSettings                 the values to configure requests for showing ad
     * @param webViewWatcher             the monitor for detecting a wrong WebView state
     */
    public AdWebViewHandler(FrameLayout container, DlvParams adParams, String groupId, String unitId,
                            Integer width, Integer height, String pageParams, AdWebViewListener listener,
                            LogWriter logWriter, RequestBuilder htmlBuilder, Handler handler,
                            LorlevikAdView.Settings adSettings, WebViewWatcher webViewWatcher) {

        // Delegates with a Uri.parse-based parser and null factories and tracker, so the full
        // constructor creates its default WebView factory, viewability observer and MRAID script
        // loader.
        this(container, adParams, groupId, unitId, width, height, pageParams, listener, logWriter,
                htmlBuilder, new DimensionConverter(container.getContext()), new UriParser() {
                    @Override
                    public Uri parse(String url) {
                        return Uri.parse(url);
                    }
                }, null, null, null, handler, adSettings, webViewWatcher);
    }


    /**
     * constructor
     *
     * @param container                  the layout in which the ad is inserted
     * @param adParams                   the ad parameters
     * @param groupId                    the group id
     * @param unitId                     the unit id
     * @param width                      the ad width
     * @param height                     the ad height
     * @param pageParams                 the page parameters
     * @param listener                   the listener named {@link AdWebViewListener}
     * @param logWriter                  the logWriter for log
     * @param htmlBuilder                the html builder for building ad content in html format
     * @param dimensionConverter         the converter for mapping measurement units
     * @param uriParser                  the parser for creating URI instance
     * @param webViewFactory             the WebView builder
     * @param targetViewabilityTracker   the viewability tracker
     * @param sessionFactory             the MRAID script loader
     * @param handler                    the handler for scheduling timeout
     * @param adSettings                 the values to configure requests for showing ad
     * @param webViewWatcher             the monitor for detecting a wrong WebView state
     */
    AdWebViewHandler(FrameLayout container, DlvParams adParams, String groupId, String unitId,
                     Integer width, Integer height, String pageParams, AdWebViewListener listener,
                     LogWriter logWriter, RequestBuilder htmlBuilder,
                     DimensionConverter dimensionConverter, UriParser uriParser,
                     WebViewFactory webViewFactory, ViewVisibilityObserver targetViewabilityTracker,
                     MraidScriptLoader sessionFactory, Handler handler,
                     LorlevikAdView.Settings adSettings, WebViewWatcher webViewWatcher) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.width = width;
        this.height = height;
        this.pageParams = pageParams;

        this.container = container;
        messageFactory = new MraidScriptBuilder(dimensionConverter);
        this.listener = listener;
        this.adParams = adParams;
        this.logWriter = logWriter;
        this.htmlBuilder = htmlBuilder;
        this.uriParser = uriParser;
        // Created before the WebView factory below, which receives it; the chrome client is
        // already set by its field initializer at this point.
        webViewClient = createWebViewClient();

        this.handler = handler;
        // Example: no settings, or settings whose load timeout is null, give 5000 ms; settings
        // returning 3000 give 3000.
        long passedTimeoutMillis = adSettings == null || adSettings.getLoadTimeoutMillis() == null
                ? DEFAULT_TIMEOUT_MILLIS
                : adSettings.getLoadTimeoutMillis();
        timeoutMillis = passedTimeoutMillis;

        this.webViewWatcher = webViewWatcher;
        // Registered before the WebView exists; until load changes the state, any layout pass
        // requires the container to be empty.
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        logWriter.verbose("LorlevikAdWebViewHandler", "Start illegal webview changes watching...");

        WebViewFactory webViewFactory2 = webViewFactory == null ? new WebViewFactory(container.getContext(), chromeClient, webViewClient, logWriter) : webViewFactory;
        session = (sessionFactory == null) ? new MraidScriptLoader(container.getContext()) : sessionFactory;
        widthPx = dimensionConverter.convertDpToPxCompat(width);
        heightPx = dimensionConverter.convertDpToPx(height);
        layoutParams = LayoutParamsFactory.createLayoutParams(widthPx, heightPx);
        // The default viewability tracker below observes this WebView, so the WebView must be
        // created first.
        webView = webViewFactory2.createWebView();

        if (targetViewabilityTracker == null) {
            this.viewabilityTracker = new ViewVisibilityObserver(webView);
        } else {
            this.viewabilityTracker = targetViewabilityTracker;
        }
        this.viewabilityTracker.setListener(viewabilityCallback);

        // From here on, an alarm from the watcher fails the ad with ILLEGAL_STATE, which also
        // destroys the handler.
        webViewWatcher.addListener(this.webViewCallback);
    }

    /**
     * Called after each of the two signals and returns early until both have arrived. Then it
     * cancels the timeout and clears the listening flags, so registrations made before completion
     * must be repeated. Next it pushes current position, max size, default position, the default
     * state and supported features to the page, resets the watcher and reports onLoaded.
     */
    private void onLoadReady() {
        if (!loadFlags.isComplete()) {
            return;
        }
        cancelTimeout();

        // Checked after the timeout is cancelled, so a null size surfaces as this exception rather
        // than as a later timeout failure.
        if (width == null || height == null) {
            throw new IllegalArgumentException("Anomaly pattern detected!");
        }
        resetFlags();
        // Taken before the scripts run; a null snapshot skips only the screen size script.
        ScreenSize snapshot = viewabilityTracker.getSnapshot();

        evaluateScript(messageFactory.setCurrentPosition(width, height));

        evaluateScript(messageFactory.setMaxSize(width, height));

        evaluateScript(messageFactory.setDefaultPosition(width, height));

        evaluateScript(messageFactory.setState("default"));

        // The last supports flag is passed as a literal false; the other four come from the ad
        // parameters.
        evaluateScript(
                messageFactory.setSupports(adParams.supportsSms, adParams.supportsTel, adParams.supportsCalendar, adParams.supportsStorePicture, false)
        );

        if (snapshot != null) {
            evaluateScript(messageFactory.setScreenSize(snapshot));
        }
        webViewWatcher.reset();
        listener.onLoaded();
    }

    private void notifyIllegalState() {
        notifyFailure(LorlevikErrorCode.ILLEGAL_STATE);
    }

    private void resetFlags() {
        exposureListening = false;
        viewabilityListening = false;
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * The state check makes repeat calls return at once. Teardown runs in order: cancel the
     * timeout, stop observing, release the watcher, remove the WebView if still a child, destroy
     * it, unregister the layout listener, then report onDestroyed.
     */
    public void destroy() {
        if (state == LoadState.DESTROYED) {
            return;
        }
        // Set before the teardown so that a nested call, for example from the onDestroyed
        // callback, returns at the check above.
        state = LoadState.DESTROYED;
        cancelTimeout();
        viewabilityTracker.stopObserving();
        webViewWatcher.release();

        // The WebView is a child only after load has added it, so destroy before load or after an
        // outside removal skips removeView.
        if (container.indexOfChild(webView) >= 0) {
            container.removeView(webView);
        }
        webView.destroy();
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        logWriter.verbose("LorlevikAdWebViewHandler", "Stop illegal webview changes watching.");
        listener.onDestroyed();
    }

    void onGlobalLayout2() {
        verifyViewTree();
    }

    /**
     * Ignored unless load has started, and ignored again once the loaded flag is set, so the
     * watcher is attached only on the first finish. Attachment happens before the flag is set and
     * before onLoadReady may complete the load.
     */
    void onPageFinished2() {
        if (state != LoadState.STARTED) {
            logWriter.warn("LorlevikAdWebViewHandler", "Unexpected `onPageFinished` event detected");
            return;
        }
        logWriter.debug("LorlevikAdWebViewHandler", "onPageFinished");
        if (loadFlags.getLoaded()) {
            return;
        }
        webViewWatcher.attach(webView);
        loadFlags.setLoaded();
        onLoadReady();
    }

    /**
     * make an ad request
     */
    public void load() {
        // Runs while the state is still INITIALIZED, so the container must be empty; otherwise
        // destroy runs and an IllegalStateException is thrown.
        verifyViewTree();
        // Set before addView so that layout passes after the insertion are checked against the
        // STARTED rule: the WebView alone, at index 0.
        state = LoadState.STARTED;
        // The HTML is built with the loader's default MRAID script and both pixel and dp width,
        // then goes through the watcher's script injection before loading.
        String adHtml = webViewWatcher.injectScripts(htmlBuilder.buildRequest(groupId, unitId, adParams, session.loadDefaultScript(), widthPx, width, height, pageParams, logWriter));
        // The base URL gives the inline HTML that origin for relative URLs and same-origin checks;
        // no history URL is set.
        webView.loadDataWithBaseURL("https://ads.example", adHtml, "text/html", "utf-8", null);
        container.addView(webView, 0, layoutParams);
        // If the load has not completed within timeoutMillis, TimeoutRunnable fails it with
        // CONNECTION_TIMEOUT.
        this.handler.postDelayed(this.timeoutRunnable, timeoutMillis);
        viewabilityTracker.startObserving();
    }

    /**
     * Example: ERROR_HOST_LOOKUP gives LOAD_FAILED, ERROR_TIMEOUT gives CONNECTION_TIMEOUT, and -1
     * or any code not listed gives UNKNOWN.
     */
    static LorlevikErrorCode mapWebViewError(int error) {
        switch (error) {
            case WebViewClient.ERROR_BAD_URL:
                return LorlevikErrorCode.BAD_REQUEST;
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_IO:
                return LorlevikErrorCode.LOAD_FAILED;
            case WebViewClient.ERROR_TIMEOUT:
                return LorlevikErrorCode.CONNECTION_TIMEOUT;
            default:
                return LorlevikErrorCode.UNKNOWN;
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads send the URL to handleUrl and return true, so the
     * WebView itself never navigates away from the ad page. The String overload is the one older
     * platform versions call.
     */
    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                handleUrl(request.getUrl());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(Uri.parse(url));
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only logs the request as a curl-style line when logging is enabled, printing N/A
                // for a missing User-Agent header; returning the superclass result leaves loading
                // unchanged.
                if (DeviceInfo2.isLoggingEnabled()) {
                    Map<String, String> requestHeaders = request.getRequestHeaders();
                    String userAgent = requestHeaders.get("User-Agent");
                    if (userAgent == null)
                        userAgent = "N/A";
                    LorlevikInternalLog.d("LorlevikAdWebViewHandler", "WebView InterceptRequest as curl '%s' -H 'User-Agent: %s'", request.getUrl().toString(), userAgent);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                int statuskCode = errorResponse.getStatusCode();
                onReceivedHttpError2(request.getUrl().toString(), statuskCode);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onReceivedError2(failingUrl, errorCode);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Integer errorCode = null;
                // Only asked for from API 23, where WebResourceError has getErrorCode; otherwise
                // the code stays null and maps to UNKNOWN.
                if (android.os.Build.VERSION.SDK_INT >= 23)
                    errorCode = error.getErrorCode();
                onReceivedError2(request.getUrl().toString(), errorCode);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells the platform the app has handled the lost renderer so the
                // process keeps running; the failure path destroys the WebView, which must not be
                // used again.
                return onRenderProcessGone2(detail);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageFinished2();
            }
        };
    }

    /**
     * Returns null for codes below 400 so callers ignore them; 400 gives BAD_REQUEST and any other
     * code from 401 up, such as 404 or 503, gives SERVER_ERROR.
     */
    static LorlevikErrorCode mapHttpStatus(int statusCode) {
        if (statusCode < 400)
            return null;

        switch (statusCode) {
            case 400:
                return LorlevikErrorCode.BAD_REQUEST;
            default:
                return LorlevikErrorCode.SERVER_ERROR;
        }
    }

    /**
     * Handles lorlevik-scheme URLs. The host carries the result status, for example a URL with host
     * meaning success sets the ready flag.
     */
    private void handleInternalEvent(Uri url) {
        logWriter.debug("LorlevikAdWebViewHandler", "onPjsNotification");
        // An unknown host only logs a warning; there is no state check, so these events are
        // handled in any state.
        ResultStatus status = ResultStatus.fromWireValue(url.getHost());
        if (status == null) {
            logWriter.warn("LorlevikAdWebViewHandler", "Unsupported internal event detected.");
            return;
        }

        // FAILED ends the load with a code from the URL's query; SUCCEEDED sets the ready flag and
        // completes the load if the page has also finished.
        switch (status) {
            case FAILED:
                handlePjsFailure(url);
                return;
            case SUCCEEDED:
                loadFlags.setReady();
                onLoadReady();
                return;
        }
    }

    /**
     * Null messages are ignored; the console level is mapped to a log level and the text is
     * prefixed with "WebView:".
     */
    void logConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage == null) {
            return;
        }
        LogWriter.LogLevel level = LogWriter.LogLevel.convertFromConsoleMessage(consoleMessage.messageLevel());
        logWriter.log(level, "LorlevikAdWebViewHandler", String.format(Locale.ROOT, "WebView: %s", consoleMessage.message()));
    }

    /**
     * An unparseable MRAID URL still gets a nativeCallComplete for its host, when it has one, so
     * the page's pending call is answered. A parsed command of any subtype not handled below
     * throws IllegalArgumentException.
     */
    private void handleAdEvent(Uri url) {
        JsCommand command = JsCommand.parse(url);
        if (command == null) {
            logWriter.warn("LorlevikAdWebViewHandler", "Unsupported ad event detected.");
            if (url.getHost() != null) {
                evaluateScript(messageFactory.nativeCallComplete(url.getHost()));
            }
            return;
        }
        if (command instanceof JsCommand.OpenCommand) {
            handleOpen((JsCommand.OpenCommand) command);
        } else if (command instanceof JsCommand.AddEventListenerCommand) {
            handleEventListener((JsCommand.AddEventListenerCommand) command);
        } else if (command instanceof JsCommand.PlayVideoCommand) {
            handleVideo((JsCommand.PlayVideoCommand) command);
        } else {
            throw new IllegalArgumentException("Anomaly pattern detected!");
        }
    }

    /**
     * Example: ratio 0.5 is viewable and 0.49 is not. Exposure for 0.734 gives 73 after rounding,
     * negative ratios give 0 and ratios above 1 give 100. Detached, hidden or covered gives 0
     * exposure and not viewable, whatever the ratio.
     */
    void onViewabilityChanged(float ratio, boolean isDetached, boolean isShown, boolean isCovered) {
        boolean viewable = !isDetached && isShown && !isCovered && ratio >= 0.5f;

        if (viewabilityListening) {
            logWriter.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "isViewable: %b", viewable));
            evaluateScript(messageFactory.setIsViewable(viewable));
        } else {
            logWriter.verbose("LorlevikAdWebViewHandler", "isViewable has not listened yet.");
        }

        if (exposureListening) {
            int viewabilityPercent = !isDetached && isShown && !isCovered ? Math.min(Math.round(Math.max(ratio * 100f, 0f)), 100) : 0;
            logWriter.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "viewability: %d", viewabilityPercent));
            evaluateScript(messageFactory.setExposure(viewabilityPercent));
        } else {
            logWriter.verbose("LorlevikAdWebViewHandler", "viewability has not listened yet.");
        }
    }

    void crashRenderer() {
        // Loading this special URL crashes the WebView's rendering process.
        webView.loadUrl("chrome://crash");
    }

    void handleUrl(Uri url) {
        logWriter.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "onUrlCalled: %s", url.toString()));

        // A URL without a scheme gives null here, which matches neither check below and falls
        // through to the validity test.
        String scheme = url.getScheme();

        // The lorlevik scheme is compared case-sensitively, while mraid ignores case.
        if ("lorlevik".equals(scheme)) {
            // For SDK internal use
            handleInternalEvent(url);
            return;
        }
        if ("mraid".equalsIgnoreCase(scheme)) {
            handleAdEvent(url);
            return;
        }
        // Any other URL is passed to the listener only if UrlUtils.isValidUrl accepts it; otherwise
        // it is dropped without a message.
        if (UrlUtils.isValidUrl(url.toString())) {
            listener.onUrlClicked(url);
        }


    }

    /**
     * Example: ERROR_TIMEOUT on a trusted URL logs a timeout warning and then fails with
     * CONNECTION_TIMEOUT. A null code is treated as -1 and fails with UNKNOWN.
     */
    void onReceivedError2(String failingUrl, Integer errorCode) {
        if (trustedUrls.contains(failingUrl)) {
            LorlevikErrorCode lorlevikErrorCode = mapWebViewError(errorCode == null ? -1 : errorCode);
            if (lorlevikErrorCode == LorlevikErrorCode.CONNECTION_TIMEOUT) {
                logWriter.warn(
                        "LorlevikAdWebViewHandler",
                        String.format(
                                Locale.ROOT,
                                "Timeout detected: %s",
                                failingUrl
                        )
                );
            }
            notifyFailure(lorlevikErrorCode);
            return;
        }

        logWriter.warn(
                "LorlevikAdWebViewHandler",
                String.format(
                        Locale.ROOT,
                        "Transmission error detected from %s. WebViewClientErrorCode: %d",
                        failingUrl,
                        errorCode
                )
        );
    }

    /**
     * For a trusted URL, status codes below 400 are ignored and all others fail the ad; for other
     * URLs any status is only logged.
     */
    void onReceivedHttpError2(String urlString, int statusCode) {
        if (trustedUrls.contains(urlString)) {
            LorlevikErrorCode errorCode = mapHttpStatus(statusCode);
            if (errorCode != null) {
                notifyFailure(errorCode);
            }
            return;
        }
        logWriter.warn(
                "LorlevikAdWebViewHandler",
                String.format(
                        Locale.ROOT,
                        "Http error detected from %s. StatusCode: %d",
                        urlString,
                        statusCode
                )
        );
    }

    boolean onRenderProcessGone2(RenderProcessGoneDetail detail) {
        notifyFailure(LorlevikErrorCode.UNKNOWN);
        return true;
    }

    /**
     * Answers the dialog as if the user pressed OK, and returning true stops the WebView from
     * showing its own dialog.
     */
    boolean confirmJsDialog(JsResult result) {
        logWriter.warn("LorlevikAdWebViewHandler", "Dialog prevented and confirmed.");
        result.confirm();
        return true;
    }

    /**
     * load sets STARTED, and destroy sets DESTROYED, which makes later destroy calls return at
     * once.
     */
    enum LoadState {
        INITIALIZED,
        STARTED,
        DESTROYED
    }

    /**
     * On a mismatch with the state, the handler is destroyed and an IllegalStateException is
     * thrown out of the layout callback or load. For example, one extra view added beside the
     * WebView fails the STARTED check.
     */
    void verifyViewTree() {
        boolean illegal;
        switch (state) {
            case STARTED:
                illegal = container.getChildCount() != 1 || container.indexOfChild(webView) != 0;
                break;
            case INITIALIZED:
            case DESTROYED:
                illegal = container.getChildCount() != 0 || container.indexOfChild(webView) != -1;
                break;
            default:
                throw new IllegalStateException("Anomaly state detected!");
        }
        if (illegal) {
            destroy();
            throw new IllegalStateException("ViewTree has modified from outside.");
        }
    }

    /**
     * Neither flag is ever cleared in this class, so once set they stay set for the handler's
     * life.
     */
    private static class LoadFlags {
        /**
         * the flag defining whether or not pjs's loading process completed
         */
        private boolean ready = false;
        /**
         * the flag defining whether or not WebView's loading process completed
         */
        private boolean loaded = false;

        /**
         * Checks whether pjs and WebView both have transmitted successful notifications
         *
         * @return whether or not both notifications arrived
         */
        public boolean isComplete() {
            return ready && loaded;
        }

        public boolean getLoaded() {
            return loaded;
        }

        /**
         * To be called when the WebView has finished loading the page
         */
        public void setLoaded() {
            loaded = true;
        }

        /**
         * To be called when pjs transmits a successful notification
         */
        public void setReady() {
            ready = true;
        }
    }

    /**
     * The listener hears the failure before destroy runs; if the handler is already destroyed the
     * failure is still reported, but onDestroyed is not repeated.
     */
    private void notifyFailure(LorlevikErrorCode error) {
        listener.onFailedToLoad(error);
        destroy();
    }

    /**
     * Reports viewability to the listener and then destroys the handler, which also triggers
     * onDestroyed.
     */
    void finishWithViewable(boolean viewable) {
        listener.onViewable(viewable);
        destroy();
    }

    /**
     * A null URL only logs a warning and sends no nativeCallComplete; a valid one goes to the
     * listener before PLAY_VIDEO is completed.
     */
    private void handleVideo(JsCommand.PlayVideoCommand command) {

        String url = command.getUrl();
        if (url == null) {
            logWriter.warn("LorlevikAdWebViewHandler", "Invalid video url detected.");
            return;
        }
        listener.onVideoRequested(url);
        evaluateScript(messageFactory.nativeCallComplete(JsCommandType.PLAY_VIDEO.name));
    }

    /**
     * The completion is sent before the type check, so the page gets an answer even for
     * unsupported types. READY replies with the ready event, while viewable and exposure
     * registrations set their flag and reset the tracker.
     */
    private void handleEventListener(JsCommand.AddEventListenerCommand command) {
        JsCommand.AddEventListenerCommand.EventType eventType = command.getEventType();
        evaluateScript(messageFactory.nativeCallComplete(JsCommandType.ADD_EVENT_LISTENER.name));
        if (eventType == null) {
            logWriter.warn("LorlevikAdWebViewHandler", "Unsupported event listener type detected.");
            return;
        }
        switch (eventType) {
            case VIEWABLE_CHANGE:
                viewabilityListening = true;
                viewabilityTracker.reset();
                return;
            case EXPOSURE_CHANGE:
                exposureListening = true;
                viewabilityTracker.reset();
                return;
            case READY:
                evaluateScript(messageFactory.notifyReadyEvent());
                return;
        }
    }

    /**
     * A null URL string, or a parser returning null, gives a warning and no completion. Otherwise
     * the URL goes through handleUrl, so an open with a mraid or lorlevik URL is dispatched like
     * page navigation, and then OPEN is completed.
     */
    private void handleOpen(JsCommand.OpenCommand command) {
        String urlString = command.getUrl();
        Uri url = urlString == null ? null : uriParser.parse(urlString);

        if (url == null) {
            logWriter.warn("LorlevikAdWebViewHandler", "Invalid URL detected.");
            return;
        }

        handleUrl(url);
        evaluateScript(messageFactory.nativeCallComplete(JsCommandType.OPEN.name));
    }

    /**
     * Cancels the timeout first, then maps the "code" query parameter through ApiErrorType to an
     * SDK error before failing.
     */
    private void handlePjsFailure(Uri url) {
        cancelTimeout();
        ApiErrorType errorType = ApiErrorType.fromWireValue(url.getQueryParameter("code"));
        LorlevikErrorCode errorCode = ApiErrorType.toErrorCode(errorType);
        notifyFailure(errorCode);
    }

    /**
     * Every script is logged at debug level before it runs; evaluateJavascript is given no result
     * callback.
     */
    private void evaluateScript(String script) {
        logWriter.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "JS: `%s`", script));
        if (useEvaluateJavascript()) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    private boolean useEvaluateJavascript() {
        return true;
    }

    /**
     * Posted by load and removed by cancelTimeout; if it runs, it logs the configured period and
     * fails with CONNECTION_TIMEOUT, which also destroys the handler.
     */
    class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            logWriter.warn(
                    "LorlevikAdWebViewHandler",
                    String.format(
                            Locale.ROOT,
                            "The timeout period of %d ms has been reached",
                            timeoutMillis
                    )
            );
            notifyFailure(LorlevikErrorCode.CONNECTION_TIMEOUT);
        }
    }

    public interface AdWebViewListener {
        /**
         * Notifies when an ad has been successfully loaded in WebView
         */
        void onLoaded();

        /**
         * Notifies when an ad has been destroyed
         */
        void onDestroyed();

        /**
         * Receives URLs of any scheme other than lorlevik or mraid that UrlUtils.isValidUrl
         * accepts, whether from page navigation or an MRAID open.
         */
        void onUrlClicked(Uri url);

        /**
         * Notifies when ad content call `mraid.playVideo(videoUrl)`.
         *
         * @param videoUrl ad content that playVideo calls
         */
        void onVideoRequested(String videoUrl);

        /**
         * Called only from finishWithViewable, after which the handler is destroyed.
         */
        void onViewable(boolean viewable);

        /**
         * Notifies failure.
         */
        void onFailedToLoad(LorlevikErrorCode errorCode);
    }

    /**
     * Lets the package constructor take any parser; the public constructor supplies one built on
     * Uri.parse.
     */
    interface UriParser {
        Uri parse(String url);
    }
}
