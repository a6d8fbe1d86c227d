/*
 * Stores queued requests in a SQLite table of id, priority, type and payload text, and compacts
 * them by joining small payloads of one type into fewer rows. getDatabase lazily opens a writable
 * connection, caps its size and switches it to write-ahead logging, and reopens it whenever an
 * earlier caller has closed it. mergeRequests runs its whole compaction in one transaction and
 * closes the connection afterwards, so the next call reopens it through getDatabase. Both methods
 * are synchronized on the helper, so a merge and a reopen cannot interleave.
 */
package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class RequestDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Connection cached by getDatabase; the constructor and mergeRequests close it, which is why
     * getDatabase also checks isOpen.
     */
    public SQLiteDatabase database;

    public RequestDatabaseHelper(Context context) {
        super(context, "requests", null, 1);
        // Opening the connection here runs onCreate on a fresh database file, so the statement is
        // compiled against an existing table before the connection is closed again.
        getDatabase().compileStatement("UPDATE requests SET payload=payload||? WHERE type=? AND length(payload) < ?");
        getDatabase().close();
    }

    public final synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
            // 100 * 1024 * 1024 is 104,857,600 bytes.
            database.setMaximumSize(100 * 1024 * 1024);
            Cursor pragmaCursor = database.rawQuery("PRAGMA journal_mode = WAL", null);
            try {
                pragmaCursor.moveToFirst();
            } finally {
                pragmaCursor.close();
            }
        }
        return database;
    }

    public final synchronized void mergeRequests(String type) {
        Cursor cursor;
        // Each pass reads at most 512 rows whose payload is under 32,768 characters;
        // overallDataLimit is 786,432 and ends a pass once the running total reaches it.
        int limit = 512;
        int dataLimit = 32 * 1024;
        int overallDataLimit = 3 * 256 * 1024;

        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();

            // Merge small payloads of the same type into combined rows until fewer than two remain
            while ((cursor = db.query("requests", new String[]{"id, priority, payload"},
                    "length(payload) < " + dataLimit + " AND type=?", new String[]{type}, null,
                    null, "id ASC LIMIT " + limit)).getCount() >= 2) {
                try {
                    StringBuilder sb = new StringBuilder();
                    boolean canMerge = cursor.moveToNext();
                    int combinedSize = 0;
                    while (canMerge) {
                        int id = cursor.getInt(0);
                        int priority = cursor.getInt(1);
                        // Each row is deleted as soon as it is read, so any row the pass never
                        // reaches stays in the table for the next pass.
                        if (db.delete("requests", "id=".concat(String.valueOf(id)), new String[]{}) == 1) {
                            Log.i("RequestDatabaseHelper", "Removed id: ".concat(String.valueOf(id)));
                        } else {
                            Log.e("RequestDatabaseHelper", "Couldn't remove id ".concat(String.valueOf(id)));
                        }
                        sb.append(cursor.getString(2)).append("\r\n");

                        canMerge = cursor.moveToNext();
                        // This adds the builder's current length, not the row's own length: rows
                        // of 10 and 20 characters add 12 and then 34.
                        combinedSize += sb.length();
                        // The builder keeps filling while it holds at most 32,768 characters and
                        // rows remain. With three rows of 20,000 characters, the first two are
                        // written together as one row of 40,004 characters, and the third is
                        // written alone when the cursor runs out. Each written row carries the
                        // priority of the last row appended.
                        if (sb.length() <= dataLimit && canMerge) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put("priority", priority);
                        values.put("type", type);
                        values.put("payload", sb.toString());
                        long insertedId = db.insert("requests", null, values);
                        Log.i("RequestDatabaseHelper", "Inserted id: " + insertedId);
                        sb = new StringBuilder();

                        // Ending the inner loop early leaves the unread cursor rows undeleted, and
                        // the outer loop queries them again.
                        if (combinedSize >= overallDataLimit) {
                            canMerge = false;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            cursor.close();
            // Deletes and inserts commit together only if this line is reached; an exception ends
            // the transaction with a rollback.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public final synchronized void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so merged rows sort after older ones and a merged row
        // still under the size limit can be picked up again by a later pass.
        db.execSQL("CREATE TABLE requests (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "priority INTEGER, " +
                "type TEXT, " +
                "payload TEXT" +
                ");");
        db.execSQL("CREATE INDEX idx1 ON requests(id, priority);");
    }

    @Override
    public final synchronized void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // NOOP
    }
}
