/*
 * Holds one page of the paged grid: the page's inner RecyclerView, laid out as a five-column grid,
 * and the item adapter that PageListAdapter creates for it on each bind.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;


public final class GridPageHolder extends RecyclerView.ViewHolder {
    public final PageListAdapter parentAdapter;
    public final RecyclerView recyclerView;
    public TypedItemAdapter adapter;

    public GridPageHolder(PageListAdapter adapter, View view) {
        super(view);
        parentAdapter = adapter;
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 5));
    }
}
