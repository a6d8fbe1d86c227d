/*
 * Stand-in for the cocos2d-x engine's local storage (org.cocos2dx.lib.Cocos2dxLocalStorage): the
 * key/value table in SQLite that the game's scripts write and the shell reads.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Cocos2dxLocalStorage {

    private static SQLiteDatabase sDatabase;
    private static String sTableName;

    public static boolean init(Context context, String dbName, String tableName) {
        sTableName = tableName;
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        sDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    public static String getItem(String key) {
        if (sDatabase == null) {
            return null;
        }
        try (Cursor c = sDatabase.rawQuery("SELECT value FROM " + sTableName + " WHERE key=?", new String[] {key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
