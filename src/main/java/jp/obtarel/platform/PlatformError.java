package jp.obtarel.platform;

/**
 * An error of the platform SDK as the game shell sees it: a code and a description.
 */
public class PlatformError {
    private final int code;
    private final String description;

    public PlatformError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "PlatformError(" + code + "): " + description;
    }
}
