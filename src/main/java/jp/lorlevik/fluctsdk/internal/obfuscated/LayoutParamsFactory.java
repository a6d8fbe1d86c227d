package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Layout params of the ad WebView: its size in pixels, centred in the ad view.
 */
public class LayoutParamsFactory {
    public static FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
    }
}
