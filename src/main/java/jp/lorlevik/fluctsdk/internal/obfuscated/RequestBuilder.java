/*
 * Contract for turning request parameters, ad size, layout ID and test ID into a request string.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.LogWriter;

public interface RequestBuilder {
    String buildRequest(String sspUrl, String appId, DlvParams params, String referer,
                                 int width, int height, int layoutId, String testId, LogWriter logger);
}
