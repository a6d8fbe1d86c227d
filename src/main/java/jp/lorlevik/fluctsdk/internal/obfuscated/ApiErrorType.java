/*
 * Maps an API response's error-type string to an enum constant, and then to the public
 * LorlevikErrorCode. An unrecognised string yields null, and null yields UNKNOWN.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

public enum ApiErrorType {
    SERVER_ERROR("server_error"),
    NO_ADS("no_ads"),
    BAD_REQUEST("bad_request");

    final String wireValue;

    private ApiErrorType(String wireValue) {
        this.wireValue = wireValue;
    }

    /**
     * Scans all three constants in a loop. A null or unmatched input returns null instead of
     * throwing, because equals on a non-null value is false for null.
     */
    public static ApiErrorType fromWireValue(String wireValue) {
        for (ApiErrorType oe: ApiErrorType.values()) {
            if (oe.wireValue.equals(wireValue)) {
                return oe;
            }
        }

        return null;
    }

    public static LorlevikErrorCode toErrorCode(ApiErrorType value) {
        if (value != null) {
            switch (value) {
                case SERVER_ERROR:
                    return LorlevikErrorCode.SERVER_ERROR;
                case NO_ADS:
                    return LorlevikErrorCode.NO_ADS;
                case BAD_REQUEST:
                    return LorlevikErrorCode.BAD_REQUEST;
            }
        }

        return LorlevikErrorCode.UNKNOWN;
    }
}
