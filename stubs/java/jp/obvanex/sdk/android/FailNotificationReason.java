// Stand-in for the Maio SDK's FailNotificationReason.
package jp.obvanex.sdk.android;

public enum FailNotificationReason {
    RESPONSE,
    NETWORK_NOT_READY,
    NETWORK,
    UNKNOWN,
    AD_STOCK_OUT,
    VIDEO,
    INVALID_ARGUMENT,
    NO_ACTIVITY,
    NOT_LOADED,
}
