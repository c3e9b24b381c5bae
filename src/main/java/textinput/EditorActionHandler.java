package textinput;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.browser.web.SearchFragment;

/**
 * Keyboard action of the search input (kind 1): the search action, or Enter, submits the query.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final SearchFragment fragment;

    public EditorActionHandler(int kind, SearchFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
            // Enter gives a down and an up event; only the down submits.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.submitSearch();
            }
            return true;
        }
        return false;
    }
}
