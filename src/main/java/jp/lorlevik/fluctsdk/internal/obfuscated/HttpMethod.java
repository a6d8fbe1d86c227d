package jp.lorlevik.fluctsdk.internal.obfuscated;

/**
 * HTTP methods the SDK uses; toString() is the verb.
 */
public enum HttpMethod {
    GET,
    POST
}
