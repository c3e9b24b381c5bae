package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.OnItemClickListener;
import app.adapter.TabCardClickListener;
import app.adapter.TabCloseListener;
import app.browser.web.WebFragment;
import model.TabEntry;

/**
 * Cards of the tab manager dialog, one per TabEntry. The adapter keeps its own copy of the tab
 * list: callers hand it MainActivity's live list, which TabCloseListener edits before it passes the
 * list back through setItems.
 */
public final class TabListAdapter extends RecyclerView.Adapter<TabListAdapter.TabCardHolder> {
    public final ArrayList<TabEntry> items = new ArrayList<>();
    /**
     * Index of the tab that is shown; its card is marked.
     */
    public int selectedPosition;
    /**
     * Tap on a card. TabCloseListener also reaches the dialog through it.
     */
    public OnItemClickListener itemClickListener;
    /**
     * Tap on a card's title.
     */
    public OnItemClickListener secondaryClickListener;

    public TabListAdapter(List tabs, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (tabs != null) {
            items.addAll(tabs);
        }
    }

    /**
     * Replaces the cards with a copy of tabs.
     */
    public final void setItems(List tabs) {
        ArrayList<TabEntry> copy = new ArrayList<>(tabs);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final TabCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_card, parent, false);
        return new TabCardHolder(view);
    }

    @Override
    public final void onBindViewHolder(TabCardHolder holder, int position) {
        TabEntry entry = items.get(position);
        holder.title.setText(getTabTitle(entry));
        holder.url.setText(entry.url);
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.tab_card_selected : R.color.tab_card_normal));
        holder.itemView.setOnClickListener(new TabCardClickListener(this, 0, holder, entry));
        holder.title.setOnClickListener(new TabCardClickListener(this, 1, holder, entry));
        holder.closeButton.setOnClickListener(new TabCloseListener(this, position));
    }

    /**
     * The title of the page the tab shows, else its address; "主页" for a tab on the home page.
     */
    public static String getTabTitle(TabEntry entry) {
        String title = null;
        Fragment current = entry.fragment == null ? null : entry.fragment.getCurrentFragment();
        if (current == null && entry.fragment != null && entry.fragment.isAdded()) {
            return "主页";
        }
        if (current instanceof WebFragment && ((WebFragment) current).binding != null) {
            title = ((WebFragment) current).binding.webView.getTitle();
            if (title == null || title.isEmpty()) {
                title = ((WebFragment) current).binding.webView.getUrl();
            }
        }
        if (title == null || title.isEmpty()) {
            title = entry.url == null || entry.url.isEmpty() ? "主页" : entry.url;
        }
        return title;
    }

    public static final class TabCardHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView url;
        public final View closeButton;

        public TabCardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tab_title);
            url = itemView.findViewById(R.id.tab_url);
            closeButton = itemView.findViewById(R.id.tab_close);
        }
    }
}
