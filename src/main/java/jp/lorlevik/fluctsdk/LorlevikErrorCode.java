/*
 * Defines the fixed error codes passed to ad listeners; each constant carries its own number, from
 * 1 to 17 in declaration order.
 */
package jp.lorlevik.fluctsdk;

/**
 * Error codes reported to the listeners of the SDK's ads.
 */
public enum LorlevikErrorCode {
    WRONG_CONFIGURATION(1),
    ILLEGAL_STATE(2),
    NO_ADS(3),
    VIDEO_PLAY_FAILED(4),
    LOAD_FAILED(5),
    INVALID_SERVER_PARAMETER(6),
    SERVER_ERROR(7),
    CONNECTION_TIMEOUT(8),
    UNKNOWN(9),
    BAD_REQUEST(10),
    NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY(11),
    UNSUPPORTED_OPERATION(12),
    NO_ADS_FOR_CHILD_USERS(13),
    NOT_READY(14),
    NOT_CONNECTED_TO_INTERNET(15),
    NETWORK_ERROR(16),
    BROWSER_NOT_FOUND(17);

    /**
     * The number is stored apart from ordinal(), so reordering the constants would not change what
     * getCode reports.
     */
    private final int code;

    LorlevikErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
