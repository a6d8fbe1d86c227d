/*
 * Small parsing helpers for VAST values. mergeLists joins two lists, treating null as empty, and
 * tryParseFloat returns null instead of throwing. timeToMilliseconds converts clock time to
 * milliseconds, with a fallback given by the caller.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * VAST helpers.
 */
public class Utils {
    /**
     * A new list: the first list's items, then the second's.
     */
    public <T> List<T> mergeLists(List<T> first, List<T> second) {
        List<T> merged = new ArrayList<>();
        if (first != null) {
            merged.addAll(first);
        }
        if (second != null) {
            merged.addAll(second);
        }
        return merged;
    }

    public static Float tryParseFloat(String value) {
        // Null, empty and unparsable text all give null, so callers test the result for null.
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; anything else gives the fallback.
     */
    public static Integer timeToMilliseconds(String time, int fallback) {
        if (time == null) {
            return fallback;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return fallback;
        }
        try {
            // For example "00:01:30.5" gives (0*3600 + 1*60 + 30.5)*1000 = 90500, while "1:30" has
            // only two parts and gives the fallback.
            return (int) Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
