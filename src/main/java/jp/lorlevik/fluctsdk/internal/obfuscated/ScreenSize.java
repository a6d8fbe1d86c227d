/*
 * Holds an immutable width and height pair as plain integers.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

/**
 * A width and a height.
 */
public class ScreenSize {
    public final int width;
    public final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
