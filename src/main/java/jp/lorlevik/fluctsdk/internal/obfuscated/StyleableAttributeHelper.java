/*
 * Resolves a view's styled attributes, substituting the style resource given at construction
 * whenever defStyleAttr is 0. On API 29 and later it also saves that attribute data on the view
 * for layout inspection. Both methods choose the style pair the same way, so callers should pass
 * them matching arguments.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class StyleableAttributeHelper {

    private final int styleRes;

    public StyleableAttributeHelper(int defStyleRes) {
        this.styleRes = defStyleRes;
    }

    public TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] resIds,
                                       int defStyleAttr, int defStyleRes) {
        // When defStyleAttr is 0, the caller's defStyleRes is ignored in favour of styleRes.
        if (defStyleAttr == 0) {
            return context.obtainStyledAttributes(attrs, resIds, defStyleAttr, styleRes);
        } else {
            return context.obtainStyledAttributes(attrs, resIds, defStyleAttr, defStyleRes);
        }
    }

    public void saveAttributeData(View view, Context context, int[] resIds, AttributeSet attrs,
                                  TypedArray array, int defStyleAttr, int defStyleRes) {
        // View.saveAttributeDataForStyleable exists only from API 29, so older versions return
        // early without saving.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        if (defStyleAttr == 0) {
            view.saveAttributeDataForStyleable(context, resIds, attrs, array, defStyleAttr, styleRes);
        } else {
            view.saveAttributeDataForStyleable(context, resIds, attrs, array, defStyleAttr, defStyleRes);
        }
    }
}
