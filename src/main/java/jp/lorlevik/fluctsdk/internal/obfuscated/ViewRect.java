/*
 * Immutable rectangle edges with width and height derived as differences: left 10 and right 110
 * give a width of 100.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

/**
 * A view's rectangle on screen, in pixels.
 */
public class ViewRect {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public ViewRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
