/*
 * Seeds the SDK's request table directly, starts the SDK, and checks that pending requests sharing
 * a type end up as one row whose payload joins the originals, while rows of other types stay as
 * they were.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevan.android.social.SdkHost;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request store as the SDK's start flushes it (EventReporter: new CacheCleaner(context).flush()). */
@RunWith(RobolectricTestRunner.class)
public class RequestDatabaseHelperTest {

    @AfterClass
    public static void stopServers() {
        SdkHost.stopServers();
    }

    /**
     * Counts the rows of one type; try-with-resources closes the cursor on each call, which
     * matters because await polls this many times.
     */
    static int rows(RequestDatabaseHelper store, String type) {
        try (Cursor c = store.getDatabase().query("requests", new String[]{"payload"}, "type=?", new String[]{type}, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pendingRequestsOfOneTypeAreMergedAtStart() throws Exception {
        RequestDatabaseHelper store = new RequestDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = store.getDatabase();
        // Three analytics rows and one other row, inserted in this order so that the order inside
        // the merged payload can be checked.
        for (String[] row : new String[][]{{"analytics", "{\"a\":1}"}, {"analytics", "{\"b\":2}"}, {"other", "x"}, {"analytics", "{\"c\":3}"}}) {
            ContentValues values = new ContentValues();
            values.put("priority", 1);
            values.put("type", row[0]);
            values.put("payload", row[1]);
            db.insert("requests", null, values);
        }
        db.close();

        SdkHost.initialize();
        assertTrue(SdkHost.await(() -> rows(store, "analytics") == 1));
        try (Cursor c = store.getDatabase().query("requests", new String[]{"payload"}, null, null, null, null, "type ASC")) {
            c.moveToNext();
            // Each payload is followed by CRLF, in insertion order, so a, b and c give three
            // lines; sorting by type puts the merged analytics row before the other row.
            assertEquals("{\"a\":1}\r\n{\"b\":2}\r\n{\"c\":3}\r\n", c.getString(0));
            c.moveToNext();
            assertEquals("x", c.getString(0));
        }
    }
}
