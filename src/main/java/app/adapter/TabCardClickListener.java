package app.adapter;

import android.view.View;

import adapter.TabListAdapter;
import model.TabEntry;

/**
 * Tap on a tab card (kind 0, the adapter's itemClickListener) or on its title (any other kind, the
 * adapter's secondaryClickListener). Nothing happens while that listener is unset.
 */
public final class TabCardClickListener implements View.OnClickListener {
    public final TabListAdapter adapter;
    public final int kind;
    public final TabListAdapter.TabCardHolder holder;
    public final TabEntry entry;

    public TabCardClickListener(TabListAdapter adapter, int kind, TabListAdapter.TabCardHolder holder, TabEntry entry) {
        this.adapter = adapter;
        this.kind = kind;
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        OnItemClickListener listener = kind == 0 ? adapter.itemClickListener : adapter.secondaryClickListener;
        if (listener != null) {
            listener.onItemClick(view, entry, holder.getBindingAdapterPosition());
        }
    }
}
