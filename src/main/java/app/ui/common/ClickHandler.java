/*
 * Dispatches a view click by the type fixed at construction, and casts the payload to the class
 * that type expects. Type 0 forwards dialog button clicks and then dismisses the dialog. Type 1
 * collapses a toolbar's action view. Type 2 opens an empty search in the MainActivity's current
 * tab. Type 3 reacts to the search page's buttons by view id. Any other type resets a font-size
 * preference to 100.
 */
package app.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemListAdapter;
import app.adapter.TypedItemAdapter;
import app.browser.listeners.ConfirmDialogListener;
import app.browser.web.EngineSelectHandler;
import app.browser.web.HomeFragment;
import app.browser.web.SearchFragment;
import app.browser.web.TabContainerFragment;
import model.TabEntry;
import app.permission.KeyboardUtils;
import util.AppUtils;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.selsanor.shanyoubrowser.view.FontSizeSeekBarPreference;

import app.ui.sort.HomeSortListener;

import java.util.ArrayList;

// 通用点击监听：基于 type 分发；某些分支使用 HomeFragment/SearchFragment 强转
public final class ClickHandler implements View.OnClickListener {
    public final int type;
    public final Object payload;

    /**
     * The payload must match the class the type expects, or onClick throws ClassCastException.
     */
    public ClickHandler(int type, Object payload) { this.type = type; this.payload = payload; }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                AlertDialogController c = (AlertDialogController) payload;
                Message m = null;
                // Views are compared by identity. A button with no stored message still falls
                // through to the dismiss below.
                if (view == c.positiveButton && c.positiveMessage != null) {
                    // The stored message is copied because a sent message is recycled after
                    // dispatch. Sending the stored one would leave nothing valid for a later
                    // click.
                    m = Message.obtain(c.positiveMessage);
                } else if (view == c.negativeButton && c.negativeMessage != null) {
                    m = Message.obtain(c.negativeMessage);
                } else if (view == c.neutralButton && c.neutralMessage != null) {
                    m = Message.obtain(c.neutralMessage);
                }
                if (m != null) { m.sendToTarget(); }
                // Sent after the button message to the same handler, so the listener runs before
                // the dialog is dismissed. The what is 1 and the obj is the dialog itself.
                c.dialogHandler.obtainMessage(1, c.dialog).sendToTarget();
                return;
            }
            case 1: {
                Toolbar t = (Toolbar) payload;
                t.collapseActionView();
                return;
            }
            case 2: {
                HomeFragment hf = (HomeFragment) payload;
                if (hf.getActivity() instanceof MainActivity) {
                    MainActivity act = (MainActivity) hf.getActivity();
                    // A currentTab of -1 means no tab is selected, and the click does nothing.
                    int idx = act.currentTab;
                    if (idx != -1) {
                        TabEntry te = act.tabEntries.get(idx);
                        te.fragment.openSearch("");
                    }
                }
                return;
            }
            case 3: {
                // A view id that matches none of the branches is ignored.
                if (view.getId() == R.id.backBtn) {
                    SearchFragment sf = (SearchFragment) payload;
                    Fragment pf = sf.getParentFragment();
                    if (pf instanceof TabContainerFragment) {
                        ((TabContainerFragment) pf).navigateBack();
                        // The keyboard is hidden only when the parent is a TabContainerFragment
                        // and the page has navigated back.
                        KeyboardUtils.hideKeyboard(sf.binding.searchInput);
                    }
                } else if (view.getId() == R.id.engineSelection) {
                    // 在弹出搜索引擎选择框之前隐藏搜索页面的键盘
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) { imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}
                    SearchFragment sf = (SearchFragment) payload;
                    Context context = sf.getContext();
                    ArrayList list = sf.suggestions;
                    EngineSelectHandler handler = new EngineSelectHandler(0, this);
                    final Dialog dg = AppUtils.createDialog(context, R.layout.dialog_engine_selection);
                    // 用网格列表展示可选的搜索引擎
                    RecyclerView recyclerView = (RecyclerView) dg.getWindow().findViewById(R.id.recyclerView);
                    // Four columns per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                    ItemListAdapter adapter = new TypedItemAdapter(2);
                    adapter.itemClickListener = new HomeSortListener(handler, 7, dg);
                    recyclerView.setAdapter(adapter);
                    // The grid is filled from the fragment's suggestions list.
                    adapter.setItems(list);
                    // The picker can be closed with back or with a touch outside it, without
                    // choosing anything.
                    dg.setCancelable(true);
                    dg.setCanceledOnTouchOutside(true);
                    dg.show();
                } else if (view.getId() == R.id.clearBtn) {
                    SearchFragment sf = (SearchFragment) payload;
                    sf.binding.searchInput.setText("");
                } else if (view.getId() == R.id.searchBtn) {
                    SearchFragment sf = (SearchFragment) payload;
                    sf.submitSearch();
                } else if (view.getId() == R.id.scanBtn) {
                    SearchFragment sf = (SearchFragment) payload;
                    if (sf.getActivity() instanceof MainActivity) {
                        MainActivity act = (MainActivity) sf.getActivity();
                        act.requestCameraPermission();
                    }
                } else if (view.getId() == R.id.deleteSearchHistoryBtn) {
                    SearchFragment sf = (SearchFragment) payload; sf.showMode(2);
                } else if (view.getId() == R.id.allDeleteSearchHistoryBtn) {
                    SearchFragment sf = (SearchFragment) payload;
                    AlertDialog dialog = new AlertDialog.Builder(sf.getContext())
                            .setTitle("确认全部删除？")
                            .setPositiveButton(R.string.submit, new ConfirmDialogListener(2, this))
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    dialog.show();
                } else if (view.getId() == R.id.deleteSearchHistoryCompleteBtn) {
                    SearchFragment sf = (SearchFragment) payload; sf.showMode(1);
                }
                return;
            }
            default: {
                FontSizeSeekBarPreference p = (FontSizeSeekBarPreference) payload;
                // The reset only writes and notifies when the value differs. Example: fontSize 120
                // is set to 100 and listeners are notified, while fontSize 100 changes nothing.
                int newSize = 100;
                if (p.fontSize != newSize) { p.setValue(newSize, true); p.notifyChanged(); }
                return;
            }
        }
    }
}
