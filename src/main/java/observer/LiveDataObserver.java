package observer;

import androidx.lifecycle.Observer;

import java.util.List;

import app.browser.web.WebFragment;

/**
 * Observer of the tab list (TabListViewModel.tabsLiveData): the page's tab-count badge shows the
 * number of open tabs.
 */
public final class LiveDataObserver implements Observer<List> {
    public final int kind;
    public final WebFragment owner;

    public LiveDataObserver(int kind, WebFragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onChanged(List list) {
        owner.binding.tabCount.setText(String.valueOf(list.size()));
    }
}
