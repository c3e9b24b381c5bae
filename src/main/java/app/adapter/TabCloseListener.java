/*
 * Closes the tab at a fixed position when its close button is tapped, reaching the activity
 * through the tab adapter's click listener. It sends the tab's fragment home and removes it, drops
 * the tab from the activity list and from a copy of the LiveData list, moves the selection and
 * refreshes the open menu dialog. The last tab is never closed; a toast is shown instead.
 */
package app.adapter;

import android.view.View;


import java.util.ArrayList;
import java.util.List;

import adapter.TabListAdapter;
import app.browser.TabItemListener;
import model.TabEntry;
import util.AppUtils;

public final class TabCloseListener implements View.OnClickListener {
    public final TabListAdapter owner;
    public final int position;

    public TabCloseListener(TabListAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // 获取MainActivity
        var owner = this.owner;
        // If any link in this listener chain is missing, there is no activity to act on, so the
        // tap does nothing.
        var tabManager = (TabItemListener) owner.itemClickListener;
        if (tabManager == null) return;

        var tabSelectListener = tabManager.manager.tabSelectListener;
        if (tabSelectListener == null) return;

        var mainActivity = tabSelectListener.activity;
        var tabs = mainActivity.tabEntries;

        if (tabs.size() <= 1) {
            // 至少保留一个窗口
            AppUtils.showToast(mainActivity, "至少保留一个窗口");
            return;
        }

        int position = this.position;
        // The position was fixed at construction, so it is checked again here.
        if (position < 0 || position >= tabs.size()) return;

        var tabEntry = tabs.get(position);

        // 获取FragmentManager
        var fragmentManager = mainActivity.getSupportFragmentManager();

        // 执行 Fragment 删除
        var transaction = fragmentManager.beginTransaction();

        // 删除 Fragment
        if (tabEntry.fragment != null && tabEntry.fragment.isAdded()) {
            // 返回主页
            tabEntry.fragment.returnHome();
            transaction.remove(tabEntry.fragment);
        }
        transaction.commit();

        tabs.remove(position);
        
        // 更新 viewModel 中的 tabsLiveData
        var viewModel = mainActivity.viewModel;

        // 安全地更新 tabsLiveData，先创建副本再修改
        var tabsLiveData = viewModel.tabsLiveData;
        Object currentTabs = tabsLiveData.getValue();
        // An unset value is read as null, which is treated as no list.
        var safeList = (List<TabEntry>) currentTabs;
        if (safeList != null && position >= 0 && position < safeList.size()) {
            // A new list is handed to setValue instead of editing the current one in place.
            var newList = new ArrayList<TabEntry>(safeList);
            newList.remove(position);
            tabsLiveData.setValue(newList);
        }

        // 计算删除后的选中页签位置
        int currentTab = mainActivity.currentTab;
        // Example with tabs A, B, C and C selected at index 2: closing A shifts C to index 1 and
        // selects it there. Closing the selected tab selects the one before it; at index 0 it
        // selects the tab that moved into 0, after first setting the stored index to -1 so that it
        // differs from the target. Closing a later tab changes nothing.
        if (position < currentTab) {
            currentTab--;
            mainActivity.switchTab(currentTab);
        } else if (position == currentTab) {
            if (currentTab == 0) {
                mainActivity.currentTab = -1;
                currentTab = 0;
            } else {
                currentTab--;
            }
            mainActivity.switchTab(currentTab);
        }

        // 更新菜单和对话框状态
        var menuDialog = mainActivity.menuDialog;
        if (menuDialog != null) {
            menuDialog.currentIndex = mainActivity.currentTab;
            var adapter = menuDialog.tabAdapter;
            adapter.selectedPosition = menuDialog.currentIndex;
            adapter.setItems(tabs);
        }
    }
}
