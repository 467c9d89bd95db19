/*
 * Checks, on an in-memory database from SQLiteDatabase.create(null), that values bound through
 * SqliteStatementBinder land in the row. It also checks that the insert and update calls return
 * the new row id and the changed-row count.
 */
package app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteBinderTest {
    @Test
    public void bindsValuesAndWrites() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (n INTEGER, s TEXT, d REAL, b BLOB, x TEXT)");
        SqliteStatementBinder insert = new SqliteStatementBinder(db.compileStatement("INSERT INTO t VALUES (?, ?, ?, ?, ?)"));
        // Parameter indexes are 1-based, one for each ? in column order.
        insert.bindLong(1, 42);
        insert.bindString(2, "ch");
        insert.bindDouble(3, 2.5);
        insert.bindBlob(4, new byte[]{1, 2});
        insert.bindNull(5);
        // 1 is the row id of the first row in the new table.
        assertEquals(1, insert.executeInsert());
        insert.close();

        SqliteStatementBinder update = new SqliteStatementBinder(db.compileStatement("UPDATE t SET n = ? WHERE s = ?"));
        update.bindLong(1, 7);
        update.bindString(2, "ch");
        // The update matches the one row whose s is "ch" and reports one row changed.
        assertEquals(1, update.executeUpdateDelete());

        Cursor row = db.rawQuery("SELECT n, s, d, b, x FROM t", null);
        assertTrue(row.moveToFirst());
        assertEquals(7, row.getLong(0));
        assertEquals(2.5, row.getDouble(2), 0);
        assertArrayEquals(new byte[]{1, 2}, row.getBlob(3));
        assertTrue(row.isNull(4));
        row.close();
    }
}
