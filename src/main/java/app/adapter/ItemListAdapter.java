/*
 * Base RecyclerView adapter that keeps a flat list of untyped items; subclasses supply one row
 * layout and bind each item into an ItemViewHolder. Rows get click and long-click handlers only if
 * the matching listener field is set when the row is created, so a listener assigned later reaches
 * only rows created afterwards.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import click.AdapterClickListener;

public abstract class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items = new ArrayList();
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem(position, holder, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var layoutId = getLayoutId();
        var itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        var holder = new ItemViewHolder(itemView);
        if (itemClickListener != null) {
            itemView.setOnClickListener(new AdapterClickListener(this, 2, holder));
        }
        if (itemLongClickListener != null) {
            itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
        }
        return holder;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public ItemListAdapter() {
    }

    public ItemListAdapter(Collection<?> initial) {
        if (initial != null) {
            items.addAll(initial);
        }
    }

    public final Object getItem(int index) {
        // An out-of-range position, such as the -1 NO_POSITION reported for a row being removed,
        // gives null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public final void setItems(Collection<?> items) {
        // A null collection leaves the list and the display unchanged; any other collection
        // replaces all items and redraws every row.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public abstract void bindItem(int position, RecyclerView.ViewHolder holder, Object item);

    public abstract int getLayoutId();
}
