package com.ralnevan.android.lang;

/**
 * Thrown when a part of the SDK is used before it has been set up.
 */
public class SDKException extends Exception {

    public SDKException(String message) {
        super(message);
    }
}
