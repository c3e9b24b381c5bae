/*
 * Holds only the root and the download list as final fields, set once by the constructor. Unlike
 * the bookmarks binding, it keeps no title bar reference, so that bar can't be reached through
 * this object.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout activity_download_history (title bar plus the download list).
 */
public final class DownloadHistoryBinding implements ViewBinding {
    public final LinearLayout root;
    public final RecyclerView recyclerView;

    public DownloadHistoryBinding(LinearLayout root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
