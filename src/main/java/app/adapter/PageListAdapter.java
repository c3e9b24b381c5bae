/*
 * Shows pages from a list of item lists; each page gets a five-column grid filled by its own type
 * 4 TypedItemAdapter and shares this adapter's click listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;

import java.util.ArrayList;
import java.util.List;


public final class PageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items = new ArrayList<>();
    public OnItemClickListener itemClickListener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        var holder = (GridPageHolder) viewHolder;
        var page = (List) items.get(position);
        // A fresh inner adapter on every bind keeps a recycled page from showing the previous
        // page's items.
        holder.adapter = new TypedItemAdapter(4);
        holder.adapter.setItems(page);
        holder.recyclerView.setAdapter(holder.adapter);
        // This must be in place before the inner grid creates its rows, because click handlers
        // attach only at row creation.
        holder.adapter.itemClickListener = holder.parentAdapter.itemClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var pageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_page, parent, false);
        return new GridPageHolder(this, pageView);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
