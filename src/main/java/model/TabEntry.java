package model;

import android.os.Bundle;

import app.browser.web.TabContainerFragment;

/**
 * One browser tab: the TabContainerFragment that holds the tab's page stack, created with the
 * address the tab opens with ("" opens an empty tab that shows the home page).
 */
public final class TabEntry {
    public final String url;
    public final TabContainerFragment fragment;

    public TabEntry(String url) {
        this.url = url;
        this.fragment = new TabContainerFragment();
        Bundle args = new Bundle();
        args.putString("initial_url", url);
        this.fragment.setArguments(args);
    }
}
