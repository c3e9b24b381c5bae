/*
 * Handles the two buttons of the tab manager. Kind 0 asks the activity to add a tab with an empty
 * string, through the dialog's searchListener; any other kind adds nothing. Both kinds then
 * dismiss the dialog.
 */
package app.browser;

public final class TabManagerClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final TabManagerDialog manager;

    public TabManagerClickListener(TabManagerDialog tabManagerDialog, int kind) {
        this.kind = kind;
        this.manager = tabManagerDialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        app.browser.TabManagerDialog tabManagerDialog;
        switch (this.kind) {
            case 0:
                tabManagerDialog = this.manager;
                app.browser.listeners.MainResultListener mainResultListener = tabManagerDialog.searchListener;
                // A null searchListener skips adding the tab, but the dialog is still dismissed.
                if (mainResultListener != null) {
                    mainResultListener.activity.addTab("");
                }
                break;
            default:
                tabManagerDialog = this.manager;
                break;
        }
        tabManagerDialog.dismissDialog();
    }
}
