/*
 * Builds a full-screen dialog that lists tabs in a two-column grid and marks the tab at the index
 * given as the third argument. Tab clicks go to TabItemListener, and the new-tab card and close
 * button go to TabManagerClickListener kinds 0 and 1. The listener fields start null and are meant
 * to be set after construction; a null itemListener or searchListener only skips that action.
 */
package app.browser;

import com.selsanor.shanyoubrowser.R;

import adapter.TabListAdapter;

public final class TabManagerDialog {
    public android.app.Dialog dialog;
    public TabListAdapter tabAdapter;
    public int currentIndex;
    public app.browser.listeners.MainResultListener itemListener;
    public app.browser.listeners.MainResultListener searchListener;
    public app.browser.listeners.MainResultListener tabSelectListener;

    public TabManagerDialog(android.content.Context context, java.util.List tabs, int layout) {
        this.currentIndex = layout;
        android.app.Dialog dialog = new android.app.Dialog(context, R.style.TabManagerDialog);
        this.dialog = dialog;
        android.view.View rootView = android.view.LayoutInflater.from(context).inflate(R.layout.dialog_tab_manager, null);
        dialog.setContentView(rootView);
        android.view.Window window = this.dialog.getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
            // Copying the current attributes first means only the size and gravity change.
            lp.copyFrom(window.getAttributes());
            // The dialog fills the screen from the top.
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setGravity(android.view.Gravity.TOP);
        }
        androidx.recyclerview.widget.RecyclerView rv = rootView.findViewById(R.id.tabs_recycler_view);
        // The adapter receives the same index stored in currentIndex, which is the tab it marks.
        this.tabAdapter = new TabListAdapter(tabs, this.currentIndex);
        rv.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(context, 2));
        rv.setAdapter(this.tabAdapter);
        TabListAdapter adapter = this.tabAdapter;
        adapter.itemClickListener = new app.browser.TabItemListener(this);
        // Primary and secondary clicks on a tab card both switch to that tab and close the dialog.
        adapter.secondaryClickListener = new app.browser.TabItemListener(this);
        rootView.findViewById(R.id.new_tab_card).setOnClickListener(new app.browser.TabManagerClickListener(this, 0));
        rootView.findViewById(R.id.close_button).setOnClickListener(new app.browser.TabManagerClickListener(this, 1));
    }

    public final void dismissDialog() {
        android.app.Dialog dialog = this.dialog;
        // The isShowing check makes a call on an already dismissed dialog do nothing.
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
