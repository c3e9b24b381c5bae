/*
 * Holds the search screen's fourteen views as final fields, filled once by the constructor in
 * parameter order. It sets no listeners, adapters or text itself. getRoot hands the root
 * LinearLayout to ViewBinding users.
 */
package databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.view.IconFontTextView;

/**
 * Views of layout fragment_search, built by SearchFragment.createBinding. recyclerView holds the
 * history chips, suggestionRecyclerView the live suggestions.
 */
public final class SearchBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView allDeleteSearchHistoryBtn;
    public final LinearLayout backBtn;
    public final LinearLayout clearBtn;
    public final LinearLayout deleteSearchHistoryBox;
    /**
     * An IconFontTextView, so its text is drawn with the shared icon-font typeface, shown as a
     * glyph rather than as plain letters.
     */
    public final IconFontTextView deleteSearchHistoryBtn;
    public final TextView deleteSearchHistoryCompleteBtn;
    public final ImageView engineImg;
    public final LinearLayout engineSelection;
    public final RecyclerView recyclerView;
    /**
     * Here the scan control is a LinearLayout container, while the home screen's binding types its
     * scan control as an IconFontTextView.
     */
    public final LinearLayout scanBtn;
    public final TextView searchBtn;
    public final EditText searchInput;
    public final RecyclerView suggestionRecyclerView;

    /**
     * Arguments are assigned by position, and several neighbours share a type (backBtn, clearBtn
     * and deleteSearchHistoryBox are all LinearLayouts; allDeleteSearchHistoryBtn and searchBtn
     * are TextViews). Swapping two of them at the call site still compiles but binds the wrong
     * view to a field.
     */
    public SearchBinding(LinearLayout rootView, TextView allDeleteSearchHistoryBtn, LinearLayout backBtn,
            LinearLayout clearBtn, LinearLayout deleteSearchHistoryBox, IconFontTextView deleteSearchHistoryBtn,
            TextView deleteSearchHistoryCompleteBtn, ImageView engineImg, LinearLayout engineSelection,
            RecyclerView recyclerView, LinearLayout scanBtn, TextView searchBtn, EditText searchInput,
            RecyclerView suggestionRecyclerView) {
        this.rootView = rootView;
        this.allDeleteSearchHistoryBtn = allDeleteSearchHistoryBtn;
        this.backBtn = backBtn;
        this.clearBtn = clearBtn;
        this.deleteSearchHistoryBox = deleteSearchHistoryBox;
        this.deleteSearchHistoryBtn = deleteSearchHistoryBtn;
        this.deleteSearchHistoryCompleteBtn = deleteSearchHistoryCompleteBtn;
        this.engineImg = engineImg;
        this.engineSelection = engineSelection;
        this.recyclerView = recyclerView;
        this.scanBtn = scanBtn;
        this.searchBtn = searchBtn;
        this.searchInput = searchInput;
        this.suggestionRecyclerView = suggestionRecyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
