/*
 * Shows each cursor row as a view inflated from the single layout resource given at construction;
 * subclasses still bind the row data.
 */
package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cursor.CursorAdapter;

/**
 * A CursorAdapter whose rows are inflated from one layout resource.
 */
public abstract class LayoutCursorAdapter extends CursorAdapter {
    public final LayoutInflater inflater;
    public final int layoutResId;

    public LayoutCursorAdapter(Context context, int layoutResId) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View newView(ViewGroup parent) {
        // attachToRoot is false, so the row comes back unattached and parent only supplies its
        // layout params.
        return inflater.inflate(layoutResId, parent, false);
    }
}
