/*
 * Concrete LogEventBuilder for video ad events: the Event value supplies the event name, the
 * EndpointType supplies the URL, and the setters add video-specific values such as adapter
 * details, response time, targeting flags and JSON extra info. setActivations,
 * setExtraCreativeInfo and setCreativeJson all write the same extra-info key, so the last non-null
 * value wins, because put ignores nulls.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import org.json.JSONObject;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventKey;
import jp.lorlevik.fluctsdk.internal.obfuscated.RewardedVideoWrapper;
import jp.lorlevik.fluctsdk.shared.AdNetwork;

/**
 * Log events of the video ads (rewarded and interstitial), each type posted to its own endpoint.
 */
public class FullscreenVideoLogEventBuilder extends LogEventBuilder<FullscreenVideoLogEventBuilder> {

    /**
     * Each constant carries the URL that getEndpoint returns for events built with it.
     */
    public enum EndpointType {
        REWARDED("https://endpoint.example/sdk/l/rv/");

        public final String url;

        EndpointType(String url) {
            this.url = url;
        }
    }

    public enum Event {
        INIT, REQUEST_LORLEVIK, REQUEST_ADNW, READY, FAILED_READY, NOFILL, START, COMPLETE, CLOSE, CLICK,
        FAILED_PLAY, FAILED_REQUEST, NO_CONTENT, CREATIVE_PARSE_ERROR, FAILED_MAKE_AD_CONFIG,
        FAILED_MAKE_ADAPTERS, CRASH, REQUEST_LINE_ITEM, REQUEST_NOT_MATCH_LINE_ITEM, REQUEST_MATCH_LINE_ITEM
    }

    /**
     * Details about a creative that a network adapter adds to its failure events.
     */
    public abstract static class ExtraCreativeInfo {
        public abstract JSONObject toJsonObject();
    }

    public static class ExtraCreativeInfoEmpty extends ExtraCreativeInfo {
        @Override
        public JSONObject toJsonObject() {
            return new JSONObject();
        }
    }

    private final EndpointType endpointType;
    private final Event event;

    public FullscreenVideoLogEventBuilder(EndpointType endpointType, Event event) {
        this.endpointType = endpointType;
        this.event = event;
    }

    /**
     * Which networks the settings allow, sent with INIT.
     */
    public FullscreenVideoLogEventBuilder setActivations(Map<AdNetwork, Boolean> activations) {
        JSONObject json = new JSONObject();
        for (Map.Entry<AdNetwork, Boolean> e : activations.entrySet()) {
            // Each entry becomes a network name mapped to a boolean, so TAPJOY inactive appears as
            // "TAPJOY":false; an entry whose put throws is left out, and the rest are still sent.
            try {
                json.put(e.getKey().name(), e.getValue());
            } catch (org.json.JSONException ignored) {
            }
        }
        return setExtraInfo(json.toString());
    }

    /**
     * The network adapter (its network's name and SDK version).
     */
    public FullscreenVideoLogEventBuilder setAdapter(RewardedVideoWrapper adapter) {
        // The name and SDK version go under two keys; either one is skipped when null.
        put(LogEventKey.MEDIATION_PLATFORM, adapter.getName());
        return put(LogEventKey.MEDIATION_PLATFORM_SDK_VERSION, adapter.getSdkVersion());
    }

    public FullscreenVideoLogEventBuilder setResponseTime(Long responseTime) {
        return put(LogEventKey.RESPONSE_TIME, responseTime);
    }

    public FullscreenVideoLogEventBuilder setExtraCreativeInfo(ExtraCreativeInfo info) {
        // A null info leaves any earlier extra info in place, because put skips null values.
        return put(LogEventKey.EXTRA_INFO, info == null ? null : info.toJsonObject().toString());
    }

    public FullscreenVideoLogEventBuilder setCreativeJson(JSONObject creativeJson) {
        return put(LogEventKey.EXTRA_INFO, creativeJson == null ? null : creativeJson.toString());
    }

    public FullscreenVideoLogEventBuilder setUserTargetingInfo(LorlevikAdRequestTargeting targeting) {
        // Only an explicit TRUE sends 1, and a null childDirectedTreatmentRequired sends 0; the
        // targeting and its child-directed configs must be non-null, or this line throws.
        put(LogEventKey.CHILD_DIRECTED, Boolean.TRUE.equals(targeting.getChildDirectedConfigs().childDirectedTreatmentRequired) ? 1 : 0);
        put(LogEventKey.UNDER_AGE_OF_CONSENT, targeting.isUnderAgeOfConsent() ? 1 : 0);
        // The rating is sent as its enum name and left out when unset.
        return put(LogEventKey.MAX_AD_CONTENT_RATE, targeting.getMaxAdContentRating() == null ? null : targeting.getMaxAdContentRating().name());
    }

    @Override
    protected String getEventName() {
        return event.name();
    }

    @Override
    protected String getEndpoint() {
        return endpointType.url;
    }
}
