/*
 * Stand-in for the OpenUDID library the crash reporter wrapper uses (OpenUDID2.getOpenUDID): a
 * random 64-bit hex id made once and kept in the app's preferences, as OpenUDID does.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID2 {
    public static String getOpenUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString("openudid", id).commit();
        }
        return id;
    }
}
