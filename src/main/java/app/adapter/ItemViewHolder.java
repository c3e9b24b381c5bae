/*
 * Row holder that caches child views by id in a SparseArray, so repeated binds of a recycled row
 * skip findViewById. An id of 0 stands for the row root.
 */
package app.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final SparseArray views = new SparseArray();

    public ItemViewHolder(View view) {
        super(view);
    }

    public final View getViewOrRoot(int id) {
        return id == 0 ? itemView : findViewCached(id);
    }

    public final View findViewCached(int id) {
        View v = (View) views.get(id);
        // A lookup that finds nothing stores null, which reads back as a miss, so a missing id is
        // searched again on every call.
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }

        return v;
    }

    public final void setText(int id, CharSequence text) {
        var view = getViewOrRoot(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * The id must exist in the row layout. Unlike setText, nothing guards a missing view.
     */
    public final void setVisibility(int id, int visibility) {
        getViewOrRoot(id).setVisibility(visibility);
    }
}
