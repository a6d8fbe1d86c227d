package jp.lorlevik.fluctsdk.shared.omsdk;

/**
 * VAST 4.1 [REASON] codes of a verificationNotExecuted beacon.
 */
public enum AdVerificationErrorReason {
    VERIFICATION_RESOURCE_REJECTED(1),
    VERIFICATION_NOT_SUPPORTED(2),
    ERROR_DURING_RESOURCE_LOAD(3);

    public final int code;

    AdVerificationErrorReason(int code) {
        this.code = code;
    }
}
