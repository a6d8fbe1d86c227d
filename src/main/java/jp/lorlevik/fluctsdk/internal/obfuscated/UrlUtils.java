/*
 * Treats a URL as valid when its trimmed form is non-empty and does not start with "about:".
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class UrlUtils {

    public static boolean isValidUrl(String url) {
        String trimmedUrl = url.trim();

        // The prefix check is case-sensitive.
        return trimmedUrl.length() != 0 && !trimmedUrl.startsWith("about:");
    }
}
