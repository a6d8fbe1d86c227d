package jp.lorlevik.fluctsdk.shared;

/**
 * Load state of a network adapter.
 */
public enum AdnetworkStatus {
    NOT_LOADED,
    LOADING,
    LOADED,
    NOT_DISPLAYABLE
}
