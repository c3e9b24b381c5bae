/*
 * Handles a tab click in the tab manager. It asks the activity, through the dialog's itemListener,
 * to switch to the clicked position, then closes the dialog. Items must be TabEntry objects, or
 * the cast fails.
 */
package app.browser;

public final class TabItemListener implements app.adapter.OnItemClickListener {
    public final TabManagerDialog manager;

    public TabItemListener(TabManagerDialog tabManagerDialog) {
        this.manager = tabManagerDialog;
    }

    @Override
    public final void onItemClick(android.view.View view, java.lang.Object item, int position) {
        model.TabEntry tabEntry = (model.TabEntry) item;
        app.browser.TabManagerDialog tabManagerDialog = this.manager;
        app.browser.listeners.MainResultListener mainResultListener = tabManagerDialog.itemListener;
        if (mainResultListener != null) {
            mainResultListener.activity.switchTab(position);
        }
        tabManagerDialog.dismissDialog();
    }
}
