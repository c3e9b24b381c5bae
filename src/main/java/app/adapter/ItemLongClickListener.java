/*
 * Passes a long press on a row to the adapter's long-click listener, with the row view and its
 * current item (null if the position is out of range), and always consumes the press.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ItemListAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ItemLongClickListener(ItemListAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        adapter.itemLongClickListener.onItemLongClick(holder.itemView, adapter.getItem(holder.getAdapterPosition()));
        return true;
    }
}
