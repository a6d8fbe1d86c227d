/*
 * Converts between dp and pixels using the display density of the held Context's resources; both
 * public dp-to-px methods delegate to one implementation.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

public class DimensionConverter {

    private final Context context;

    public DimensionConverter(Context context) {
        this.context = context;
    }

    int dpToPx(Integer dimen) {
        if (dimen == null)
            throw new NullPointerException("Anomaly argument detected!");
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so 10 dp at density 2.75 is 27.5 and becomes 27 px; a null argument
        // throws NullPointerException.
        return (int) (dimen * scale);
    }

    public int convertDpToPx(Integer dimen) {
        return dpToPx(dimen);
    }

    public int convertDpToPxCompat(Integer dimen) {
        return dpToPx(dimen);
    }

    public float pxToDp(int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
