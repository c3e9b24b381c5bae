/*
 * Hosts the browser's tabs. Each TabEntry owns a TabContainerFragment, and the tabEntries list,
 * the view model's tabsLiveData and the currentTab index have to stay in step. initLayout marks
 * stale downloads, starts the ad-block engine, wires the observers and buttons, adds the
 * HomeFragment and opens a first tab, using the URL of a VIEW intent when that URL is valid.
 * addTab appends to both tab lists and calls switchTab, which hides the old tab's container, shows
 * or adds the new one and updates any open tab dialog. onBackPressed sends Back through the
 * dialog, the current page's UI layers, its web history and the tab's fragment stack before
 * falling back to the default.
 */
package com.selsanor.shanyoubrowser.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.R;

import adapter.TabListAdapter;
import app.adblock.AdBlockEngine;
import app.browser.BrowserDatabase;
import app.browser.TabListViewModel;
import app.browser.TabManagerDialog;
import app.browser.TaggedWrapper;
import databinding.MainBinding;
import app.browser.listeners.BaseActivity;
import app.browser.listeners.MainMenuClickListener;
import app.browser.listeners.MainResultListener;
import app.browser.listeners.NoOpClickListener;
import app.browser.listeners.ScanPermissionCallback;
import model.TabEntry;
import permission.PermissionRequester;
import ui.StatusBarUtils;
import util.AppUtils;
import app.browser.web.HomeFragment;
import app.browser.web.TabContainerFragment;
import app.browser.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    public HomeFragment homeFragment;
    /**
     * -1 means no tab is selected yet. Any other value indexes tabEntries.
     */
    public int currentTab = -1;
    public final ArrayList<TabEntry> tabEntries = new ArrayList<>();
    public TabListViewModel viewModel;
    /**
     * showMenu sets this, and onBackPressed and switchTab read it, so it stays null until the menu
     * has been opened once.
     */
    public TabManagerDialog menuDialog;
    public ActivityResultLauncher resultLauncher;
    public static final int DEFAULT_FLAG = 0;
    public Dialog dialog = null;

    @Override
    public final void initLayout() {
        // Unfinished downloads (status 0 or 3) are set to status 4
        SQLiteDatabase database = (new BrowserDatabase(this, 1)).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", 4);
        database.update("download", cv, "status = ? OR status = ?", new String[]{"0", "3"});
        database.close();
        // This call creates the shared engine early with this context. The returned instance is
        // not kept.
        AdBlockEngine.getInstance(this);
        viewModel = new ViewModelProvider(this).get(TabListViewModel.class);
        viewModel.tabsLiveData.observe(this, new MainResultListener(this));
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        MainResultListener resultListener = new MainResultListener(this);
        // registerForActivityResult has to be called during setup, before the activity reaches
        // STARTED, which is why the launcher is created here.
        resultLauncher = this.registerForActivityResult(contract, resultListener);
        ((MainBinding) binding).homeButton.setOnClickListener(new NoOpClickListener());
        ((MainBinding) binding).tabManagerButton.setOnClickListener(new MainMenuClickListener(this, 0));
        ((MainBinding) binding).menuButton.setOnClickListener(new MainMenuClickListener(this, 1));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On a fresh instance homeFragment is still null, so nothing is hidden and only the new
        // HomeFragment is added to the container.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        transaction.add(R.id.container, homeFragment = new HomeFragment(), null);
        transaction.commit();
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();
        // url starts empty so that a launch without a usable VIEW URL still opens one blank tab.
        String url = "";
        if (action != null && uri != null && "android.intent.action.VIEW".equals(action) && AppUtils.isValidUrl(uri.toString())) {
            Log.d("MainActivity", uri.toString());
            url = uri.toString();
        }

        // The first tab is always created here, and addTab selects it.
        this.addTab(url);
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_main, null, false);
        // Each nested check moves missingId to the next view before looking it up. The exception
        // therefore names the first view missing in the order bar, container, game_button,
        // home_button, menu_button, tab_container, tab_count, tab_manager_button.
        int missingId = R.id.bar;
        if (AppUtils.findOptionalView(root, R.id.bar) != null) {
            missingId = R.id.container;
            if (AppUtils.findOptionalView(root, R.id.container) != null) {
                missingId = R.id.game_button;
                if (AppUtils.findOptionalView(root, R.id.game_button) != null) {
                    missingId = R.id.home_button;
                    LinearLayout homeButton = (LinearLayout) AppUtils.findOptionalView(root, R.id.home_button);
                    if (homeButton != null) {
                        missingId = R.id.menu_button;
                        LinearLayout menuButton = (LinearLayout) AppUtils.findOptionalView(root, R.id.menu_button);
                        if (menuButton != null) {
                            missingId = R.id.tab_container;
                            if (AppUtils.findOptionalView(root, R.id.tab_container) != null) {
                                missingId = R.id.tab_count;
                                TextView tabCount = (TextView) AppUtils.findOptionalView(root, R.id.tab_count);
                                if (tabCount != null) {
                                    missingId = R.id.tab_manager_button;
                                    LinearLayout tabManagerButton = (LinearLayout) AppUtils.findOptionalView(root, R.id.tab_manager_button);
                                    if (tabManagerButton != null) {
                                        return new MainBinding((LinearLayout) root, homeButton, menuButton, tabCount, tabManagerButton);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 102 with RESULT_OK is handled. The result_data string opens as a new
        // WebFragment pushed onto the current tab. This requires currentTab to be a valid index,
        // because get(-1) throws.
        if (resultCode == RESULT_OK && requestCode == 102) {
            String extra = data.getStringExtra("result_data");
            WebFragment webFragment = WebFragment.newInstance(extra);
            TabEntry entry = tabEntries.get(currentTab);
            entry.fragment.pushFragment(webFragment);
        }

    }

    @Override
    public final void onBackPressed() {
        // An open tab dialog takes priority: it is dismissed, and nothing else happens on that
        // press.
        TabManagerDialog tabDialog = menuDialog;
        boolean handled = false;
        if (tabDialog != null) {
            Dialog shownDialog = tabDialog.dialog;
            if (shownDialog != null && shownDialog.isShowing()) {
                handled = true;
            }

            if (handled) {
                menuDialog.dismissDialog();
                return;
            }
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The whole chain, including the default super call, runs only while the container holds a
        // HomeFragment.
        if (fragment instanceof HomeFragment) {
            if (currentTab != -1) {
                handled = false;
                TabEntry entry = tabEntries.get(currentTab);
                TabContainerFragment tabContainer = entry.fragment;
                if (tabContainer != null) {
                    Fragment currentFragment = tabContainer.getCurrentFragment();
                    if (currentFragment instanceof WebFragment) {
                        WebFragment webFragment = (WebFragment) currentFragment;
                        boolean consumed;
                        // Each page layer consumes one press, in this order: hidden toolbars come
                        // back, an open functionality panel closes, marking mode ends, then the
                        // WebView goes back one page. Only when none of these applies does the
                        // tab's own fragment stack get a turn.
                        if (webFragment.toolbarsHidden) {
                            webFragment.showToolbars();
                            consumed = true;
                        } else if (webFragment.binding.functionalityContainer.getVisibility() == View.VISIBLE) {
                            // Outside night mode both bars turn white and a light status bar is
                            // set.
                            if ((webFragment.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
                                StatusBarUtils.setLightStatusBar(webFragment.requireActivity());
                                webFragment.requireActivity().getWindow().setStatusBarColor(Color.WHITE);
                                webFragment.requireActivity().getWindow().setNavigationBarColor(Color.WHITE);
                            }

                            // Loading about:blank clears the panel's page before the panel is
                            // hidden.
                            webFragment.binding.functionalityWebView.loadUrl("about:blank");
                            webFragment.binding.functionalityContainer.setVisibility(View.GONE);
                            consumed = true;
                        } else if (webFragment.markingMode) {
                            webFragment.exitMarkingMode();
                            consumed = true;
                        } else if (webFragment.binding.webView.canGoBack()) {
                            webFragment.binding.webView.goBack();
                            consumed = true;
                        } else {
                            consumed = false;
                        }

                        if (consumed) {
                            handled = true;
                        } else {
                            // navigateBack reports whether the tab container used the press. False
                            // lets it fall through to super.onBackPressed.
                            handled = tabContainer.navigateBack();
                        }
                    } else {
                        handled = tabContainer.navigateBack();
                    }
                }

                if (handled) {
                    return;
                }
            }

            super.onBackPressed();
        }
    }

    public final void addTab(String url) {
        TabEntry entry = new TabEntry(url);
        tabEntries.add(entry);
        // Both tabEntries and tabsLiveData gain the entry. The LiveData receives a new list copy,
        // so observers get a fresh value and the previous list is not mutated.
        MutableLiveData tabsData = viewModel.tabsLiveData;
        Object current = tabsData.getValue();
        // An unset value counts as an empty tab list
        List currentTabs = (List) current;
        List baseTabs = currentTabs == null ? new ArrayList<>() : currentTabs;
        ArrayList updatedTabs = new ArrayList<>(baseTabs);
        updatedTabs.add(entry);
        tabsData.setValue(updatedTabs);
        // The new entry is last, so with two existing tabs it lands at index 2 and switchTab(2)
        // selects it.
        switchTab(tabEntries.size() - 1);
    }

    public final void openDownloads() {
        Intent intent;
        // The preference defaults to self_download_manager, which opens the in-app
        // DownloadHistoryActivity. Any other value hands off to the system downloads screen.
        if (TaggedWrapper.getInstance(this).getStringPref("download_manager", "self_download_manager").equals("self_download_manager")) {
            intent = new Intent(this, DownloadHistoryActivity.class);
        } else {
            intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
        }

        this.startActivity(intent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Uri uri = intent.getData();
        // This is the same URL check as in initLayout, but here a non-VIEW intent or an invalid
        // URL adds no tab at all.
        if (action != null && uri != null && "android.intent.action.VIEW".equals(action) && AppUtils.isValidUrl(uri.toString())) {
            Log.d("MainActivity", uri.toString());
            this.addTab(uri.toString());
        }

    }

    public final void requestCameraPermission() {
        PermissionRequester requester = new PermissionRequester(this);
        requester.addPermission("android.permission.CAMERA");
        // The rationale text says the camera is needed for scanning, and ScanPermissionCallback
        // receives the outcome.
        requester.rationale = "需要相机权限实现扫码功能";
        requester.callback = new ScanPermissionCallback(this);
        requester.request();
    }

    public final void showMenu() {
        // Every call builds a new dialog from the current tab list and index and replaces any
        // earlier one in menuDialog.
        TabManagerDialog tabDialog = new TabManagerDialog(this, tabEntries, currentTab);
        menuDialog = tabDialog;
        tabDialog.itemListener = new MainResultListener(this);
        tabDialog.tabSelectListener = new MainResultListener(this);
        tabDialog.searchListener = new MainResultListener(this);
        Dialog shownDialog = tabDialog.dialog;
        // The dialog is shown only when it exists and is not already visible. Its tab list is then
        // refreshed.
        if (shownDialog != null && !shownDialog.isShowing()) {
            tabDialog.dialog.show();
            tabDialog.tabAdapter.notifyDataSetChanged();
        }
    }

    public final void switchTab(int index) {
        // Out-of-range indices and the already selected tab are ignored, so a repeated call does
        // nothing.
        if (index >= 0 && index < tabEntries.size() && index != currentTab) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // This bounds check guards against a currentTab of -1 before the first tab, or one
            // beyond the list.
            if (currentTab != -1 && currentTab < tabEntries.size()) {
                TabEntry entry = tabEntries.get(currentTab);
                if (entry != null) {
                    TabContainerFragment tabContainer = entry.fragment;
                    if (tabContainer != null) {
                        transaction.hide(tabContainer);
                    }
                }
            }

            TabEntry target = tabEntries.get(index);
            if (target != null) {
                Fragment frag = target.fragment;
                if (frag != null) {
                    boolean added;
                    label: {
                        // The labelled block decides whether the fragment is already attached,
                        // which takes both a host and isAdded. If it is not attached, it is added
                        // under the tag tab_<index>, for example tab_2.
                        if (frag.getHost() != null) {
                            boolean addedFlag = false;
                            if (frag.isAdded()) {
                                addedFlag = true;
                            }

                            if (addedFlag) {
                                added = true;
                                break label;
                            }
                        }

                        added = false;
                    }

                    if (!added) {
                        transaction.add(R.id.tab_container, frag, "tab_" + index);
                    } else {
                        transaction.show(frag);
                    }

                    transaction.commit();
                    // currentTab changes only after the commit is queued, and only when the target
                    // has a fragment. A null fragment leaves the selection unchanged.
                    currentTab = index;
                    TabManagerDialog tabDialog = menuDialog;
                    if (tabDialog != null) {
                        // An existing tab dialog is kept in sync, so its highlighted row matches
                        // the new tab.
                        tabDialog.currentIndex = index;
                        TabListAdapter tabAdapter = tabDialog.tabAdapter;
                        tabAdapter.selectedPosition = index;
                        tabAdapter.setItems(tabEntries);
                    }
                }
            }

        }
    }
}
