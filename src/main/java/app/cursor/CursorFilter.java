package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filter that runs queries through a callback and hands the resulting
 * cursor back to it.
 */
class CursorFilter extends Filter {
    /**
     * Contract between the filter and the owner of the cursor.
     */
    interface FilterCallbacks {
        /**
         * Runs a query for the given constraint.
         *
         * @param constraint the search criteria used to filter the query
         * @return a Cursor containing the query results
         */
        Cursor runQuery(CharSequence constraint);

        /**
         * Converts a result cursor into a string.
         */
        CharSequence convertToString(Cursor cursor);

        /**
         * @return the cursor currently in use
         */
        Cursor getCursor();

        /**
         * Called to notify the owner that a new Cursor is now available.
         * @param cursor The new {@link Cursor} to be used.
         */
        void changeCursor(Cursor cursor);
    }

    CursorFilter.FilterCallbacks mCallbacks;

    CursorFilter(CursorFilter.FilterCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Expects the cursor stored by performFiltering; any other type throws ClassCastException.
     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return mCallbacks.convertToString((Cursor) resultValue);
    }

    /**
     * Filter calls this on a worker thread, so runQuery runs off the main thread.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mCallbacks.runQuery(constraint);

        FilterResults results = new FilterResults();
        // A null cursor is reported as zero results.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    /**
     * Filter calls this on the main thread.
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = mCallbacks.getCursor();

        // A null result keeps the current cursor. An identical cursor is skipped, so the owner
        // never swaps a cursor for itself.
        if (results.values != null && results.values != oldCursor) {
            mCallbacks.changeCursor((Cursor) results.values);
        }
    }
}
