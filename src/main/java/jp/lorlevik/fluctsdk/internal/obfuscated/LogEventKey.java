/*
 * Short wire keys for logged event fields, split into fields common to all events and fields for
 * error reports. Each constant's value is its key string; for example, EVENT_NAME is "e", and IFA
 * and LIMIT_AD_TRACKING use the same "ifa" and "lmt" names as the ad request parameters.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public enum LogEventKey {
    // common
    EVENT_NAME("e"),
    EVENT_TIME("t"),
    EVENT_MILLI_TIME("mt"),
    GROUP_ID("G"),
    UNIT_ID("U"),
    PKV_P("p"),
    PKV_K("k"),
    PKV_V("v"),
    IFA("ifa"),
    LIMIT_AD_TRACKING("lmt"),
    SDK_VERSION("sv"),
    APP_VERSION("apv"),
    BUNDLE_IDENTIFIER("bundle"),
    // error
    ERROR_CODE("ec"),
    ADNW_ERROR_CODE("aec"),
    STACK_TRACE("st"),
    OS("os"),
    OS_VERSION("osv"),
    PLATFORM("pf"),
    DEVICE_NAME("dn"),
    HARDWARE_VERSION("hwv"),
    LOCALE("loc"),
    TIMEZONE("tz"),
    NETWORK("ns"),
    EXTRA_INFO("ext"),
    CHILD_DIRECTED("child"),
    UNDER_AGE_OF_CONSENT("underage"),
    MAX_AD_CONTENT_RATE("rate"),
    MEDIATION_PLATFORM("mp"),
    MEDIATION_PLATFORM_SDK_VERSION("mpv"),
    LATENCY("lcy"),
    RESPONSE_TIME("rt"),
    ;

    public final String value;

    LogEventKey(String value) {
        this.value = value;
    }
}
