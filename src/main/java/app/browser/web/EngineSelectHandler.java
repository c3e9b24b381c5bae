package app.browser.web;

import android.view.View;

import app.adapter.OnItemClickListener;
import app.ui.common.ClickHandler;
import model.SearchEngine;

/**
 * Search-page callback whose owner depends on kind: 0 is the engine picker, owned by the search
 * page's ClickHandler (type 3, payload SearchFragment); 1 is the live-suggestion request, owned by
 * the SearchFragment itself (HttpRequestTask reads owner).
 */
public final class EngineSelectHandler implements OnItemClickListener {
    public final int kind;
    public final Object owner;

    public EngineSelectHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * The picked engine becomes the page's engine and the input's icon follows. The dialog is
     * closed by the HomeSortListener that forwards the click.
     */
    @Override
    public final void onItemClick(View view, Object item, int position) {
        SearchFragment searchFragment = kind == 0
                ? (SearchFragment) ((ClickHandler) owner).payload
                : (SearchFragment) owner;
        searchFragment.selectedEngine = (SearchEngine) item;
        searchFragment.updateEngineIcon();
    }
}
