/*
 * Finds the Activity behind a view's context by unwrapping ContextWrapper layers.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * The Activity a view lives in, or null.
 */
public class ActivityResolver {
    public static Activity findActivity(View view) {
        Context context = view.getContext();
        // The loop ends at the first context that is not a wrapper, returning null if no Activity
        // was met on the way.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
