package databinding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.view.IconFontTextView;

/**
 * Views of layout fragment_home, built by HomeFragment.onCreateView: the bookmark grid, the scan
 * icon and the search box.
 */
public final class HomeBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final IconFontTextView scanBtn;
    public final LinearLayout searchBox;

    public HomeBinding(LinearLayout rootView, RecyclerView recyclerView, IconFontTextView scanBtn, LinearLayout searchBox) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.scanBtn = scanBtn;
        this.searchBox = searchBox;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
