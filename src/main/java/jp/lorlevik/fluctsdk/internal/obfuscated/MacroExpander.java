package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;

public class MacroExpander {
    /**
     * Replaces each [KEY] with the URL-encoded value from mkv. Unknown keys, a stray "]" and an
     * unclosed "[" stay as literal text. Example: "w=[W]&x=[Q]" with W mapped to 300 and Q unknown
     * gives "w=300&x=[Q]".
     */
    public static String expand(String template, MacroKeyValue mkv) {
        boolean inBrackets = false;
        StringBuilder current = new StringBuilder();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < template.length(); i++) {
            char ch = template.charAt(i);
            if (ch == '[') {
                // A repeated opening bracket starts the macro anew: the earlier bracket and
                // what was collected after it are kept as plain text.
                // That is, "[[#DISPLAY_W]]" is read as "[" + macro "#DISPLAY_W" + "]".
                if (inBrackets) {
                    result.append('[').append(current);
                    current = new StringBuilder();
                } else {
                    inBrackets = true;
                }
            } else if (ch == ']') {
                // If there is no opening bracket, there is no macro to interpret, so just add it to the result.
                if (!inBrackets) {
                    result.append(ch);
                } else {
                    inBrackets = false;
                    String macroKey = current.toString();
                    current = new StringBuilder();
                    // The key is looked up exactly as collected, without trimming, so "[ W ]"
                    // looks up " W ".
                    String macroValue = mkv.getUrlEncodedVal(macroKey);
                    if (macroValue != null) {
                        result.append(macroValue);
                    } else {
                        // Unknown macro keys are kept as they were, brackets included.
                        result.append('[').append(macroKey).append(']');
                        current = new StringBuilder();
                    }
                }
            } else if (inBrackets) {
                current.append(ch);
            } else {
                result.append(ch);
            }
        }
        // If inBrackets == true, it means that there is an opening bracket but no closing bracket.
        if (inBrackets) {
            // Restores the "[" that was not copied when the bracket opened.
            result.append('[').append(current);
        }
        return result.toString();
    }
}
