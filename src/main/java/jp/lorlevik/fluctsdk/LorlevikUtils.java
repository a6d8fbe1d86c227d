/*
 * Joins strings with a separator and URL-encodes values as UTF-8.
 */
package jp.lorlevik.fluctsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * String helpers.
 */
public class LorlevikUtils {
    public static String join(String separator, Collection<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // The separator is added only once something has been written, so leading empty values
            // add none: joining "" and "a" with "," gives "a".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static String urlEncode(String value) {
        // Null encodes to an empty string instead of throwing.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
