/*
 * Turns a failed ad request into a LorlevikErrorCode. It checks the exception type first and the
 * HTTP status second, and anything it does not recognize becomes UNKNOWN.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

public class ErrorCodeMapper {

    public static LorlevikErrorCode toErrorCode(AdResponse adResponse, Exception exception) {
        // Mapping exception to LorlevikErrorCode
        if (exception instanceof UnknownHostException) {
            return LorlevikErrorCode.NOT_CONNECTED_TO_INTERNET;
        } else if (exception instanceof SocketTimeoutException) {
            return LorlevikErrorCode.CONNECTION_TIMEOUT;
        } else if (exception instanceof SSLException) {
            return LorlevikErrorCode.NETWORK_ERROR;
        } else if (adResponse == null) {
            return LorlevikErrorCode.UNKNOWN;
        }

        // Only 204 and 400 get their own codes. For example, a 500 falls through to UNKNOWN.
        if (adResponse.getStatusCode() == 204) {
            return LorlevikErrorCode.NO_ADS;
        } else if (adResponse.getStatusCode() == 400) {
            return LorlevikErrorCode.BAD_REQUEST;
        }

        return LorlevikErrorCode.UNKNOWN;
    }
}
