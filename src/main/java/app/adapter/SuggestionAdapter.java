package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;

/**
 * Search-history chips of the search page. Items are the query strings. mode 1 is the normal
 * list, where a tap searches; mode 2 is delete mode, where each chip shows its delete mark and a
 * tap removes it (see TaggedWrapper type 29).
 */
public final class SuggestionAdapter extends ItemListAdapter {
    public int mode = 1;

    @Override
    public final void bindItem(int position, RecyclerView.ViewHolder holder, Object item) {
        var itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.setText(R.id.text, String.valueOf(item));
        itemViewHolder.setVisibility(R.id.deleteIcon, mode == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinds every chip, so a mode change shows or hides the delete marks.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.item_search_history;
    }
}
