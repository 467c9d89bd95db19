/*
 * Checks that CursorFilter hands a new cursor to its owner only when a query returns one that is
 * non-null and different from the current cursor. Owner answers each constraint with a fresh
 * one-row cursor, with null for "none", or with its own current cursor for "same". It counts the
 * changeCursor calls.
 */
package app.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CursorFilterTest {
    /** Answers each query with a cursor of the constraint, or none for "none". */
    static class Owner implements CursorFilter.FilterCallbacks {
        Cursor cursor;
        int changes;

        @Override
        public Cursor runQuery(CharSequence constraint) {
            if ("none".contentEquals(constraint)) {
                return null;
            }
            if ("same".contentEquals(constraint)) {
                return cursor;
            }
            MatrixCursor result = new MatrixCursor(new String[]{"name"});
            result.addRow(new Object[]{constraint.toString()});
            return result;
        }

        @Override
        public CharSequence convertToString(Cursor c) {
            // Moves to the first row, because a fresh cursor sits before it and getString would
            // fail there.
            c.moveToFirst();
            return c.getString(0);
        }

        @Override
        public Cursor getCursor() {
            return cursor;
        }

        @Override
        public void changeCursor(Cursor c) {
            cursor = c;
            changes++;
        }
    }

    private static void filter(CursorFilter filter, String constraint) {
        filter.filter(constraint);
        // Idles the main looper 50 times for 20 ms each, sleeping 5 ms of real time between
        // rounds. This gives a result produced elsewhere and delivered on the main looper time to
        // arrive.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void newResultsReplaceTheCursorOnlyWhenTheyDiffer() {
        Owner owner = new Owner();
        CursorFilter filter = new CursorFilter(owner);
        filter(filter, "abc");
        assertEquals(1, owner.changes);
        assertEquals("abc", filter.convertResultToString(owner.cursor));
        Cursor first = owner.cursor;
        // "none" gives null and "same" gives the cursor already held, so neither counts as a
        // change.
        filter(filter, "none");
        filter(filter, "same");
        assertEquals(1, owner.changes);
        assertSame(first, owner.cursor);
    }
}
