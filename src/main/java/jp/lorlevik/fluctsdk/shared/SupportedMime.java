package jp.lorlevik.fluctsdk.shared;

/**
 * The media types the SDK's player plays, as sent in the `mimes` parameter.
 */
public enum SupportedMime {
    MP4("video/mp4"),
    WEBM("video/webm"),
    THREE_GPP("video/3gpp");

    private final String value;

    SupportedMime(String value) {
        this.value = value;
    }

    public static String getDlvParam() {
        StringBuilder sb = new StringBuilder();
        for (SupportedMime mime : values()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(mime.value);
        }
        return sb.toString();
    }
}
