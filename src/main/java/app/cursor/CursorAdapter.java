/*
 * Adapts the rows of a database Cursor to list views: each position is served by moving the one
 * shared cursor to that row, and subclasses create views in newView and fill them in bindView.
 * changeCursor is where the cursor, its "_id" column index and the dataValid flag change together,
 * and where the content and data-set observers move from the old cursor to the new one. While
 * dataValid is false, the adapter reports no rows. The attached CursorObserver requeries the
 * cursor on content changes when autoRequery is set.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import widget.CursorDataSetObserver;
import widget.LayoutCursorAdapter;

public abstract class CursorAdapter extends BaseAdapter implements Filterable, CursorProvider {
    /**
     * Read by CursorObserver: when true, a content change triggers a requery.
     */
    public boolean autoRequery;
    public CursorObserver changeObserver;
    public Cursor cursor;
    public CursorDataSetObserver dataSetObserver;
    /**
     * True only while a non-null cursor is set; CursorObserver also sets it to the result of
     * requery.
     */
    public boolean dataValid;
    public CursorFilter filter;
    /**
     * Index of the "_id" column used by getItemId, or -1 while no cursor is set.
     */
    public int rowIdColumn;

    public CursorAdapter(Context context) {
        this.autoRequery = true;
        this.cursor = null;
        this.dataValid = false;
        this.rowIdColumn = -1;
        this.changeObserver = new CursorObserver(this);
        this.dataSetObserver = new CursorDataSetObserver(1, this);
    }

    public abstract void bindView(View view, Cursor cursor);

    public abstract String convertToString(Cursor cursor);

    @Override // android.widget.Adapter
    public final int getCount() {
        if (this.dataValid) {
            Cursor cursor = this.cursor;
            if (cursor != null) {
                return cursor.getCount();
            }
            return 0;
        }
        return 0;
    }

    @Override // android.widget.BaseAdapter, android.widget.SpinnerAdapter
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (this.dataValid) {
            this.cursor.moveToPosition(position);
            if (convertView == null) {
                LayoutCursorAdapter layoutCursorAdapter = (LayoutCursorAdapter) this;
                convertView = layoutCursorAdapter.inflater.inflate(layoutCursorAdapter.layoutResId, parent, false);
            }
            bindView(convertView, this.cursor);
            return convertView;
        }
        return null;
    }

    @Override // android.widget.Filterable
    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new CursorFilter(this);
        }
        return this.filter;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        if (this.dataValid && this.cursor != null) {
            // Returns the shared cursor itself, moved to the row. Every position gets the same
            // object, so read it before another move.
            this.cursor.moveToPosition(position);
            return this.cursor;
        }
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // Gives 0 when there is no valid cursor or the position is out of range.
        if (!this.dataValid || this.cursor == null || !this.cursor.moveToPosition(position)) {
            return 0L;
        }
        return this.cursor.getLong(this.rowIdColumn);
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getDropDownView, this throws instead of returning null when called without valid
        // data or with a position the cursor cannot reach.
        if (!this.dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(convertView, this.cursor);
        return convertView;
    }

    public abstract View newView(ViewGroup parent);

    // Swaps in the new cursor and closes the old one
    public void changeCursor(Cursor newCursor) {
        Cursor cursor = this.cursor;
        Cursor oldCursor = null;
        // Passing the current cursor again does nothing and does not close it.
        if (newCursor != cursor) {
            if (cursor != null) {
                CursorObserver cursorObserver = this.changeObserver;
                if (cursorObserver != null) {
                    cursor.unregisterContentObserver(cursorObserver);
                }
                CursorDataSetObserver cursorDataSetObserver = this.dataSetObserver;
                if (cursorDataSetObserver != null) {
                    this.cursor.unregisterDataSetObserver(cursorDataSetObserver);
                }
                // The old cursor is closed only at the end, after the new one is registered and
                // listeners are notified.
                oldCursor = this.cursor;
            }
            this.cursor = newCursor;
            if (newCursor != null) {
                CursorObserver cursorObserver = this.changeObserver;
                if (cursorObserver != null) {
                    newCursor.registerContentObserver(cursorObserver);
                }
                CursorDataSetObserver cursorDataSetObserver = this.dataSetObserver;
                if (cursorDataSetObserver != null) {
                    newCursor.registerDataSetObserver(cursorDataSetObserver);
                }
                // The new cursor must have an "_id" column, or this throws
                // IllegalArgumentException.
                this.rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                notifyDataSetChanged();
            } else {
                this.rowIdColumn = -1;
                this.dataValid = false;
                // With no cursor, listeners are told the data is invalidated, not merely changed.
                notifyDataSetInvalidated();
            }
        }
        if (oldCursor != null) {
            oldCursor.close();
        }
    }
}
