/*
 * Base of the log event builders: setters store non-null values in params under LogEventKey names
 * and return the concrete builder type. build() merges provider values, these values and timing
 * fields into a new LogEvent. A builder can be built more than once, but each build that has a
 * latency manager advances its timer.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.internal.obfuscated.AdCreative;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventKey;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.MediaId;

/**
 * Collects the values of one log event; build() writes them under the keys of LogEventKey.
 */
public abstract class LogEventBuilder<B extends LogEventBuilder<B>> {
    protected final Map<String, Object> params = new HashMap<>();
    private LogEventDataProvider dataProvider;
    private LatencyManager latencyManager;

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    protected B put(LogEventKey key, Object value) {
        if (value != null) {
            // Null values are never stored, so a later null setter call does not clear an earlier
            // value.
            params.put(key.value, value);
        }
        return self();
    }

    public B setErrorCode(LorlevikErrorCode errorCode) {
        // A null code is skipped, while the int overload always writes.
        return put(LogEventKey.ERROR_CODE, errorCode == null ? null : errorCode.getCode());
    }

    public B setErrorCode(int errorCode) {
        return put(LogEventKey.ERROR_CODE, errorCode);
    }

    public B setAdnwErrorCode(String adnwErrorCode) {
        return put(LogEventKey.ADNW_ERROR_CODE, adnwErrorCode);
    }

    public B setStackTrace(String stackTrace) {
        return put(LogEventKey.STACK_TRACE, stackTrace);
    }

    public B setMediaId(MediaId mediaId) {
        put(LogEventKey.GROUP_ID, mediaId.getGroupId());
        return put(LogEventKey.UNIT_ID, mediaId.getUnitId());
    }

    public B setAdInfo(AdvertisingInfo adInfo) {
        if (adInfo == null) {
            return self();
        }
        put(LogEventKey.IFA, adInfo.adId);
        // The limit-ad-tracking flag is sent as the string 1 or 0, not as a boolean.
        return put(LogEventKey.LIMIT_AD_TRACKING, adInfo.isLmt ? "1" : "0");
    }

    public B setDataProvider(LogEventDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        return self();
    }

    public B setLatencyManager(LatencyManager latencyManager) {
        this.latencyManager = latencyManager;
        return self();
    }

    public B setCreative(AdCreative creative) {
        if (creative == null) {
            return self();
        }
        put(LogEventKey.PKV_P, creative.getPkvP());
        put(LogEventKey.PKV_K, creative.getPkvK());
        return put(LogEventKey.PKV_V, creative.getPkvV());
    }

    public B setExtraInfo(String extraInfo) {
        return put(LogEventKey.EXTRA_INFO, extraInfo);
    }

    protected abstract String getEventName();

    protected abstract String getEndpoint();

    public LogEvent build() {
        Map<String, Object> all = new HashMap<>();
        if (dataProvider != null) {
            // Provider values go in first, so a value set on this builder overrides a provider
            // value with the same key.
            all.putAll(dataProvider.getParams());
        }
        all.putAll(params);
        long now = System.currentTimeMillis();
        // The event name and times are put last, so they always override same-named keys from the
        // provider or the setters.
        all.put(LogEventKey.EVENT_NAME.value, getEventName());
        // Seconds and milliseconds come from one clock reading, so 12345 ms gives 12 s, and the
        // two fields always agree.
        all.put(LogEventKey.EVENT_TIME.value, now / 1000);
        all.put(LogEventKey.EVENT_MILLI_TIME.value, now);
        // Each build with a manager advances it, so the first event after the manager starts sends
        // no latency and each later one sends the gap since the previous call.
        Long latency = latencyManager == null ? null : latencyManager.next();
        if (latency != null) {
            all.put(LogEventKey.LATENCY.value, latency);
        }
        return new LogEvent(all, getEventName(), getEndpoint());
    }
}
