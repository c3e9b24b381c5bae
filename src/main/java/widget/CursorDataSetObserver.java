package widget;

import android.database.DataSetObserver;

import app.cursor.CursorAdapter;

/**
 * Kind 1: follows the adapter's cursor; a change makes the rows valid again, an invalidation drops them.
 */
public final class CursorDataSetObserver extends DataSetObserver {
    public final int kind;
    public final CursorAdapter adapter;

    public CursorDataSetObserver(int kind, CursorAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        adapter.dataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        adapter.dataValid = false;
        adapter.notifyDataSetInvalidated();
    }
}
