/*
 * Holds the bookmarks screen's root, list and TitleBar as final fields, each set once by the
 * constructor; getRoot returns the root LinearLayout, so ViewBinding callers can attach it without
 * a cast.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.view.TitleBar;

/**
 * View binding of layout activity_bookmarks (title bar plus the bookmark list).
 */
public final class BookmarksBinding implements ViewBinding {
    public final LinearLayout root;
    public final RecyclerView recyclerView;
    /**
     * A full TitleBar view, so its setTitle and click helpers can be used through this field.
     */
    public final TitleBar titleBar;

    public BookmarksBinding(LinearLayout root, RecyclerView recyclerView, TitleBar titleBar) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.titleBar = titleBar;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
