package click;

import android.view.View;

import app.adapter.ItemListAdapter;
import app.adapter.ItemViewHolder;

/**
 * Row click of an ItemListAdapter (kind 2): hands the row view, its current item and its position
 * to the adapter's itemClickListener. The item is null when the position is out of range.
 */
public final class AdapterClickListener implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final int kind;
    public final ItemViewHolder holder;

    public AdapterClickListener(ItemListAdapter adapter, int kind, ItemViewHolder holder) {
        this.adapter = adapter;
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        adapter.itemClickListener.onItemClick(holder.itemView, adapter.getItem(position), position);
    }
}
