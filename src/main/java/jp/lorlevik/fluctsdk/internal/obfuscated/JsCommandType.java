/*
 * Lists the command names used as command-URI hosts and maps a name string back to its type.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public enum JsCommandType {
    OPEN("open"),
    PLAY_VIDEO("playVideo"),
    ADD_EVENT_LISTENER("addEventListener");

    public final String name;

    JsCommandType(String name) {
        this.name = name;
    }

    /**
     * Searches all constants case-insensitively; a null or unmatched name gives null.
     */
    public static JsCommandType fromName(String name) {
        if (name == null) {
            return null;
        }
        JsCommandType[] types = values();
        for (JsCommandType type : types) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Every current constant is listed, so this returns false only for null.
     */
    public static boolean isSupported(JsCommandType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case OPEN:
            case ADD_EVENT_LISTENER:
            case PLAY_VIDEO:
                return true;
            default:
                return false;
        }
    }
}
