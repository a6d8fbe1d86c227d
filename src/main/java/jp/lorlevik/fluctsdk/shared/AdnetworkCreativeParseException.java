package jp.lorlevik.fluctsdk.shared;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Thrown by a network adapter whose creative data can't be used.
 */
public class AdnetworkCreativeParseException extends RuntimeException {
    public final LorlevikErrorCode errorCode;

    public AdnetworkCreativeParseException(LorlevikErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }
}
