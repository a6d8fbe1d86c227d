package com.ralnevan.android.iab;

/**
 * A billing step that can't be taken; code is the failure code the purchase ends with.
 */
public class RalnevanBillingException extends Exception {
    public final int code;
    public final String message;

    public RalnevanBillingException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
