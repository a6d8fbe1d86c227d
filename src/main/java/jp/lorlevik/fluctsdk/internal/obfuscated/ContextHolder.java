/*
 * Holds only the application context taken from the context it is given.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

public class ContextHolder {

    private final Context appContext;

    public ContextHolder(Context context) {
        this.appContext = context.getApplicationContext();
    }

}
