package jp.lorlevik.fluctsdk.shared.vast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;

/**
 * Values of the VAST [MACRO]s expanded in tracking URLs.
 */
public class MacroKeyValue {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * The URL-encoded value of a macro key, null when the key has no value.
     */
    public String getUrlEncodedVal(String key) {
        String value = values.get(key);
        return value == null ? null : LorlevikUtils.urlEncode(value);
    }

    /**
     * [TIMESTAMP] (ISO 8601) and [CACHEBUSTING] (8 digits).
     */
    public static void mergeBasic(MacroKeyValue kv) {
        kv.put("TIMESTAMP", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new Date()));
        kv.put("CACHEBUSTING", String.format(Locale.ROOT, "%08d", (int) (Math.random() * 100000000)));
    }

    /**
     * [REASON]: the code of why a verification script did not run.
     */
    public static void mergeAdVerification(MacroKeyValue kv, AdVerificationErrorReason reason) {
        kv.put("REASON", String.valueOf(reason.code));
    }
}
