package databinding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout activity_history (title bar plus the history list).
 */
public final class HistoryBinding implements ViewBinding {
    public final LinearLayout root;
    public final RecyclerView recyclerView;

    public HistoryBinding(LinearLayout root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
