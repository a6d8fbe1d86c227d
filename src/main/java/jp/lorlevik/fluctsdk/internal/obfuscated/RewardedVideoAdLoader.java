/*
 * Requests a rewarded-video ad for one slot group/unit pair and parses the response into
 * creatives. It reports the outcome to a RewardedVideoListener and records analytics events at
 * each step. load either fails at once for child-directed targeting, or builds a request task.
 * That task's callback stores the returned advertising info and then runs handleResponse or the
 * error path. handleResponse parses creatives with CreativeConfigParser and reports success with
 * the full list or failure with WRONG_CONFIGURATION. Set the listener before load, because the
 * response paths skip the callback when none is set.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LatencyManager;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventBuilder;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

import org.json.JSONException;

public class RewardedVideoAdLoader {
    private static final FullscreenVideoLogEventBuilder.EndpointType endpointType =
            FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

    private AbstractAdRequestFactory requestFactory;
    private RewardedVideoListener listener;
    private final String slotGroup;
    private final String slotUnit;
    private final FullscreenVideoSettings settings;
    private final LogEventDataProvider dataProvider;
    private final LogEventRecorder eventRecorder;
    private final List<CreativeExtraParser> configs;
    /**
     * Overwritten from each response before that response's events are built, so events and
     * callbacks carry the latest value. Null before the first response.
     */
    private AdvertisingInfo adInfo;

    public RewardedVideoAdLoader(
            String slotGroup,
            String slotUnit,
            FullscreenVideoSettings settings,
            LogEventDataProvider dataProvider,
            LogEventRecorder eventRecorder,
            AbstractAdRequestFactory requestFactory,
            List<CreativeExtraParser> configs
    ) {
        this(slotGroup, slotUnit, settings, dataProvider, eventRecorder, requestFactory, configs, AdConsent.getInstance());
    }

    /**
     * INIT is recorded only while the consent object is enabled. Disabling it first means only the
     * first loader built with that object records INIT.
     */
    public RewardedVideoAdLoader(
            String slotGroup,
            String slotUnit,
            FullscreenVideoSettings settings,
            LogEventDataProvider dataProvider,
            LogEventRecorder eventRecorder,
            AbstractAdRequestFactory requestFactory,
            List<CreativeExtraParser> configs,
            AdConsent consent
    ) {
        this.slotGroup = slotGroup;
        this.slotUnit = slotUnit;
        this.settings = settings;
        this.dataProvider = dataProvider;
        this.eventRecorder = eventRecorder;
        this.configs = configs;
        this.requestFactory = requestFactory;

        if (consent.isEnabled()) {
            consent.setEnabled(false);
            LogEvent event = this.createEventBuilder(FullscreenVideoLogEventBuilder.Event.INIT)
                    .setActivations(settings.getAdNetworkStatus())
                    .build();
            eventRecorder.addEvent(event);
        }
    }

    /**
     * Child-directed targeting under COPPA or GDPR fails synchronously with
     * NO_ADS_FOR_CHILD_USERS. In that case no request is sent and no event is recorded. Otherwise
     * the result arrives later through the task callback.
     */
    public void load(LorlevikAdRequestTargeting lorlevikAdRequestTargeting, Context context, AdIdClient.Result result) {
        if (lorlevikAdRequestTargeting != null
                && ChildDirectedConfigs.isChildForCOPPAOrGDPR(lorlevikAdRequestTargeting.getChildDirectedConfigs())
        ) {
            assert listener != null;
            listener.onFailed(slotGroup, slotUnit, LorlevikErrorCode.NO_ADS_FOR_CHILD_USERS, adInfo);
        } else {
            AdServerRequestTask task;
            // Failures while creating or starting the request are recorded as a CRASH event and
            // rethrown to the caller.
            try {
                task = this.requestFactory.createRequest(
                        context,
                        new MediaId(slotGroup, slotUnit),
                        lorlevikAdRequestTargeting,
                        result
                );
                task.setCallback(new AdServerRequestTask.ResponseCallback() {
                    @Override
                    public void onSuccess(AdResponse response, AdServerRequestTask.AdvertisingInfoHolder advertisingInfoHolder) {
                        // Any exception from parsing or from the listener is recorded as a CRASH
                        // event, then rethrown so it still propagates.
                        try {
                            adInfo = advertisingInfoHolder.getAdvertisingInfo();
                            RewardedVideoAdLoader.this.handleResponse(response);
                        } catch (Exception exception) {
                            RewardedVideoAdLoader.this.recordCrash(exception);
                            throw exception;
                        }

                    }

                    @Override
                    public void onError(AdResponse response, Exception exception, AdServerRequestTask.AdvertisingInfoHolder advertisingInfoHolder) {
                        adInfo = advertisingInfoHolder.getAdvertisingInfo();

                        // NO_ADS maps to a NO_CONTENT event. Every other code maps to
                        // FAILED_REQUEST.
                        LorlevikErrorCode errorCode = ErrorCodeMapper.toErrorCode(response, exception);
                        FullscreenVideoLogEventBuilder.Event logEventType = errorCode == LorlevikErrorCode.NO_ADS
                                ? FullscreenVideoLogEventBuilder.Event.NO_CONTENT
                                : FullscreenVideoLogEventBuilder.Event.FAILED_REQUEST;

                        LogEventBuilder builder = createEventBuilder(logEventType).setErrorCode(errorCode);

                        if (exception != null) {
                            builder.setAdnwErrorCode(exception.toString());
                        }

                        LogEvent event = builder.build();
                        eventRecorder.addEvent(event);
                        logEvent(event);

                        if (listener != null) {
                            listener.onFailed(slotGroup, slotUnit, errorCode, adInfo);
                        }
                    }
                });
                //noinspection unchecked
                task.execute();
            } catch (Exception exception) {
                this.recordCrash(exception);
                throw exception;
            }
        }
    }

    private void handleResponse(AdResponse response) {
        // Collects the rewarded and interstitial adapter class names of every AdNetwork, skipping
        // null names. The set is passed to CreativeConfigParser as the server-side adapters.
        Set<String> serverSideAdapters = new HashSet<>();
        for (AdNetwork adNetwork : AdNetwork.values()) {
            if (adNetwork.getRewardedVideoClassName() != null) {
                serverSideAdapters.add(adNetwork.getRewardedVideoClassName());
            }

            if (adNetwork.getVideoInterstitialClassName() != null) {
                serverSideAdapters.add(adNetwork.getVideoInterstitialClassName());
            }
        }

        CreativeConfigParser parser =
                new CreativeConfigParser(settings, configs, serverSideAdapters);
        // Runs for a single creative that fails to parse. It records CREATIVE_PARSE_ERROR with
        // that creative's JSON and stack trace, without calling the listener.
        parser.setListener((creativeJson, exception) -> {
            LogEvent event = ((FullscreenVideoLogEventBuilder) createEventBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
                    .setErrorCode(LorlevikErrorCode.WRONG_CONFIGURATION))
                    .setCreativeJson(creativeJson)
                    .setStackTrace(Log.getStackTraceString(exception))
                    .build();
            eventRecorder.addEvent(event);
            logEvent(event);
        });

        List<AdCreative> creativeList;
        try {
            creativeList = parser.load(response.getBody());
        } catch (JSONException exception) {
            LogEventBuilder builder = createEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG);
            LorlevikErrorCode errorCode = LorlevikErrorCode.WRONG_CONFIGURATION;
            LogEvent event = ((FullscreenVideoLogEventBuilder) builder.setErrorCode(errorCode))
                    .setStackTrace(Log.getStackTraceString(exception))
                    .build();

            eventRecorder.addEvent(event);
            logEvent(event);

            if (listener != null) {
                listener.onFailed(slotGroup, slotUnit, errorCode, adInfo);
            }

            return;
        }

        // An empty creative list is reported the same way, but without a stack trace.
        if (creativeList.size() == 0) {
            LogEventBuilder eventBuilder = createEventBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG);
            LorlevikErrorCode errorCode = LorlevikErrorCode.WRONG_CONFIGURATION;
            LogEvent event = ((FullscreenVideoLogEventBuilder) eventBuilder.setErrorCode(errorCode)).build();
            eventRecorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onFailed(slotGroup, slotUnit, errorCode, adInfo);
            }
        } else {
            // Only the first creative is attached to the REQUEST_LORLEVIK event. The listener
            // receives the whole list.
            AdCreative item = creativeList.get(0);
            LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.REQUEST_LORLEVIK)
                    .setCreative(item)
                    .build();
            eventRecorder.addEvent(event);
            logEvent(event);
            if (listener != null) {
                listener.onSucceeded(slotGroup, slotUnit, creativeList, adInfo);
            }
        }
    }

    /**
     * Every event from this loader uses the rewarded endpoint and reads adInfo when the builder is
     * made. Events built before any response therefore carry null.
     */
    private FullscreenVideoLogEventBuilder createEventBuilder(FullscreenVideoLogEventBuilder.Event type) {
        return new FullscreenVideoLogEventBuilder(endpointType, type)
                .setMediaId(new MediaId(slotGroup, slotUnit))
                .setDataProvider(dataProvider)
                .setAdInfo(adInfo)
                .setLatencyManager(LatencyManager.getInstance());
    }

    private void logEvent(LogEvent logEvent) {
        if (isDebugMode()) {
            Log.d("[LorlevikSDK]", logEvent.logMessage());
        }
    }

    public boolean isDebugMode() {
        return settings.isDebugMode();
    }

    /**
     * Only records the event; the callers rethrow the exception themselves.
     */
    private void recordCrash(Exception exception) {
        LogEvent event = createEventBuilder(FullscreenVideoLogEventBuilder.Event.CRASH)
                .setStackTrace(Log.getStackTraceString(exception))
                .build();
        eventRecorder.addEvent(event);
        logEvent(event);
    }

    public void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public interface RewardedVideoListener {
        void onSucceeded(String slotGroup, String slotUnit, List<AdCreative> creativeList, AdvertisingInfo adInfo);

        void onFailed(String slotGroup, String slotUnit, LorlevikErrorCode errorCode, AdvertisingInfo adInfo);
    }
}
