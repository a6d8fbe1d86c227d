/*
 * Defines the SDK's integer error codes and maps each one to a fixed English description. The
 * network callbacks put these codes into Error objects, for example NETWORK_UNAVAILABLE when a
 * request never reached the server.
 */
package com.ralnevan.android.utils;

/**
 * The SDK's error codes; HTTP-like codes for server answers, 1000x for client-side failures.
 */
public final class ErrorMap {

    public static final int BAD_REQUEST = 400;
    public static final int SERVER_ERROR = 500;
    public static final int RALNEVAN_NOT_INITIALIZED = 10001;
    public static final int NETWORK_UNAVAILABLE = 10002;
    public static final int SERVER_UNEXPECTED_RESPONSE = 10003;
    public static final int INVALID_DATA = 10004;
    public static final int COMMON_APIMETHOD_INVALID_ARGUMENT = 10005;

    /** The default text of a code; unknown codes give "Unknown Error". */
    public static String getDescription(int code) {
        // For example, 10003 gives "Server Unexpected Response", while a code not listed, such as
        // 404, falls to the default.
        switch (code) {
            case BAD_REQUEST:
                return "Bad Request";
            case SERVER_ERROR:
                return "Server Error";
            case RALNEVAN_NOT_INITIALIZED:
                return "Ralnevan Not Initialized";
            case NETWORK_UNAVAILABLE:
                return "Network Unavailable";
            case SERVER_UNEXPECTED_RESPONSE:
                return "Server Unexpected Response";
            case INVALID_DATA:
                return "Invalid Data";
            case COMMON_APIMETHOD_INVALID_ARGUMENT:
                return "Invalid Argument";
            default:
                return "Unknown Error";
        }
    }
}
