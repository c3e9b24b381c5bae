package app.browser.web;

import app.permission.KeyboardUtils;

/**
 * Posted on the search input once the page is laid out: focuses the input and shows the keyboard
 * for it.
 */
public final class FocusInputRunnable implements Runnable {
    public final SearchFragment fragment;

    public FocusInputRunnable(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The page may already be gone when the post runs.
        if (fragment.binding == null) {
            return;
        }
        fragment.binding.searchInput.requestFocus();
        KeyboardUtils.showKeyboard(fragment.getActivity());
    }
}
