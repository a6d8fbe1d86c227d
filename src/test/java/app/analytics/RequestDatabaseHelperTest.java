package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestDatabaseHelperTest {

    private static void queue(SQLiteDatabase db, String type, String payload) {
        ContentValues values = new ContentValues();
        values.put("priority", 1);
        values.put("type", type);
        values.put("payload", payload);
        db.insert("requests", null, values);
    }

    @Test
    public void mergeRequestsPacksOneTypeIntoOneRow() {
        RequestDatabaseHelper helper = new RequestDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getDatabase();
        queue(db, "event", "a");
        queue(db, "event", "b");
        queue(db, "event", "c");
        queue(db, "other", "x");

        helper.mergeRequests("event");

        Cursor cursor = helper.getDatabase().query("requests", new String[]{"type", "payload"}, null, null, null, null, "type ASC");
        assertEquals(2, cursor.getCount());
        cursor.moveToNext();
        assertEquals("a\r\nb\r\nc\r\n", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("x", cursor.getString(1));
        cursor.close();
    }
}
