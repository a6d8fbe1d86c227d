/*
 * Maps API framework identifiers to numeric codes and renders a group of them as one
 * comma-separated string.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.SortedSet;
import java.util.TreeSet;

import jp.lorlevik.fluctsdk.LorlevikUtils;

public enum ApiFramework {
    MRAID2(5), MRAID3(6), OMID1(7);

    private final int value;

    ApiFramework(int i) {
        this.value = i;
    }

    public String getValueString() {
        return String.valueOf(value);
    }

    public static String join(ApiFramework... frameworks) {
        return LorlevikUtils.join(",", sortedValues(frameworks));
    }

    /**
     * The TreeSet drops duplicates and orders codes as strings; for example, sortedValues(OMID1,
     * MRAID2, OMID1) holds "5" and "7".
     */
    static SortedSet<String> sortedValues(ApiFramework... frameworks) {
        SortedSet<String> values = new TreeSet<>();
        for (ApiFramework framework : frameworks) {
            values.add(framework.getValueString());
        }
        return values;
    }
}
