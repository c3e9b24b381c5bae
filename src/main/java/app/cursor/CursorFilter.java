/*
 * Filters a CursorAdapter without narrowing its rows. The constraint is ignored, and the adapter's
 * current cursor becomes the filter result.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filters by handing the adapter's current cursor back to it; rows convert through the adapter.
 */
public final class CursorFilter extends Filter {
    public final CursorAdapter client;

    public CursorFilter(CursorAdapter client) {
        this.client = client;
    }

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        Cursor cursor = client.cursor;
        results.values = cursor;
        // A null cursor reports zero results.
        results.count = cursor != null ? cursor.getCount() : 0;
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // A null result, or the cursor the adapter already holds, skips changeCursor.
        if (results.values != null && results.values != client.cursor) {
            client.changeCursor((Cursor) results.values);
        }
    }
}
