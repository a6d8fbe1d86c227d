/*
 * Reports the pixel width and height of the display that a view is attached to.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;


public class ScreenSizeProvider {

    private final View view;

    public ScreenSizeProvider(View view) {
        this.view = view;
    }

    public ScreenSize getDisplaySize() {
        DisplayMetrics sMetrics = new DisplayMetrics();
        Display display = view.getDisplay();
        // Returns null when the view is not attached to a display. Real metrics give the full
        // display size, without window decorations subtracted.
        if (display == null)
            return null;

        display.getRealMetrics(sMetrics);
        return new ScreenSize(sMetrics.widthPixels, sMetrics.heightPixels);
    }
}
