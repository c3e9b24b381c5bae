/*
 * Dispatches a click to one of twelve browser actions on a WebFragment, chosen by the integer
 * fixed at construction. The actions cover page navigation, bookmarks, reload or stop, the main
 * and overflow menus, ad marking and the per-host ad rule list. Most branches drive the fragment's
 * WebView and preferences directly. Others defer to the parent TabContainerFragment or to
 * MainActivity, and do nothing when the parent or activity has another type. Ad marking continues
 * in MarkInfoCallback and DialogClickListener, and MenuActionListener interprets the overflow
 * menu's item ids.
 */
package app.browser.web;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import app.browser.TaggedWrapper;
import app.browser.listeners.ConfirmDialogListener;
import app.browser.listeners.MenuActionListener;
import model.MenuActionItem;
import util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One click handler shared by the browser buttons. action picks the behavior, and
 * browserFragment is the page it acts on.
 */
public final class ActionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (action){
            case 1:
                // The page script's return value reaches MarkInfoCallback, which asks the user to
                // confirm the picked element as an ad.
                browserFragment.binding.webView.evaluateJavascript("javascript:saveMark()", new MarkInfoCallback(browserFragment));
                break;
            case 2:
                // Toggles on the current URL: an already bookmarked page is removed, any other
                // page is added.
                if (browserFragment.bookmarkDbHelper.isBookmarked(browserFragment.binding.webView.getUrl())) {
                    browserFragment.removeBookmark();
                } else {
                    browserFragment.addBookmark();
                }
                break;
            case 3:
                // Only acts when the parent is a TabContainerFragment. The search opens prefilled with the
                // current URL.
                if (browserFragment.getParentFragment() instanceof TabContainerFragment){
                    TabContainerFragment t = (TabContainerFragment) browserFragment.getParentFragment();
                    t.openSearch(browserFragment.binding.webView.getUrl());
                }
                break;
            case 4:
                browserFragment.exitMarkingMode();
                browserFragment.showToolbars();
                // Before initialization the button acts as stop. Afterwards it reapplies the
                // WebView setup and then reloads, so the reload uses current settings.
                if (browserFragment.initialized){
                    browserFragment.setupWebView();
                    browserFragment.binding.webView.reload();
                }else{
                    browserFragment.binding.webView.stopLoading();
                }
                break;
            case 5:
                WebView backWebView = browserFragment.binding.webView;
                // WebView history is used first. When the page has no history, the tab container
                // pops this page instead, and the boolean it returns is ignored.
                if (backWebView != null && backWebView.canGoBack()){
                    browserFragment.binding.webView.goBack();
                } else {
                    if (browserFragment.getParentFragment() instanceof TabContainerFragment){
                        TabContainerFragment t = (TabContainerFragment) browserFragment.getParentFragment();
                        t.navigateBack();
                    }
                }
                break;
            case 6:
                WebView forwardWebView = browserFragment.binding.webView;
                // With nothing to go forward to, the click is ignored.
                if (forwardWebView != null && forwardWebView.canGoForward())
                    browserFragment.binding.webView.goForward();
                break;
            case 7:
                if (browserFragment.getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity)browserFragment.getActivity();
                    mainActivity.showMenu();
                }

                break;
            case 8:
                // The confirm dialog is shown only inside a tab container; its positive button
                // hands action 3 to ConfirmDialogListener.
                if (browserFragment.getParentFragment() instanceof TabContainerFragment) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            browserFragment.getContext());
                    builder.setTitle("确认返回首页？")
                            .setPositiveButton(R.string.submit, new ConfirmDialogListener(3, browserFragment))
                            .setNegativeButton(R.string.cancel, null).create().show();
                }
                break;
            case 9:
                // Night mode is read from the current UI configuration, not from a stored
                // preference. Ad interception defaults to on and the other modes to off.
                boolean isNightMode = (browserFragment.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                boolean noImage = TaggedWrapper.getInstance(browserFragment.getContext()).getBooleanPref("no_image_mode", false);
                boolean tracelessMode = TaggedWrapper.getInstance(browserFragment.getContext()).getBooleanPref("traceless_mode", false);
                boolean computerMode = TaggedWrapper.getInstance(browserFragment.getContext()).getBooleanPref("computer_mode", false);
                boolean adIntercept = TaggedWrapper.getInstance(browserFragment.getContext()).getBooleanPref("ad_intercept", true);

                List<MenuActionItem> list = new ArrayList<>();
                // isBookmarked is asked twice, once for the label and once for the icon. The third
                // argument of each item is the id that MenuActionListener receives, so ids are not
                // in display order; the last argument is the toggle state shown.
                list.add(new MenuActionItem(browserFragment.bookmarkDbHelper.isBookmarked(browserFragment.binding.webView.getUrl()) ? "移除收藏" : "收藏书签", browserFragment.bookmarkDbHelper.isBookmarked(browserFragment.binding.webView.getUrl()) ? R.string.added_bookmark_icon : R.string.add_bookmark_icon, 1, false));
                list.add(new MenuActionItem("下载管理", R.string.download_icon, 4, false));
                list.add(new MenuActionItem("历史", R.string.history_icon, 3, false));
                list.add(new MenuActionItem("夜间模式", R.string.night_icon, 8, isNightMode));
                list.add(new MenuActionItem("书签管理", R.string.bookmark_icon, 2, false));
                list.add(new MenuActionItem("无图模式", R.string.no_image_icon, 9, noImage));
                list.add(new MenuActionItem("游戏模式", R.string.game_icon, 14, false));
                list.add(new MenuActionItem("广告拦截", R.string.ad_intercept_icon, 10, adIntercept));
                list.add(new MenuActionItem("广告标记", R.string.marking_icon, 11, browserFragment.markingMode));
                list.add(new MenuActionItem("电脑模式", R.string.computer_icon, 13, computerMode));
                list.add(new MenuActionItem("无痕模式", R.string.traceless_icon, 12, tracelessMode));
                list.add(new MenuActionItem("查看源码", R.string.source_code_icon, 15, false));
                list.add(new MenuActionItem("分享网页", R.string.share_icon, 6, false));
                list.add(new MenuActionItem(browserFragment.getResources().getString(R.string.scan), R.string.scan_icon, 5, false));
                list.add(new MenuActionItem(browserFragment.getResources().getString(R.string.set), R.string.set_icon, 7, false));
                // The same flag values are passed to the listener so it can toggle from the state
                // the menu showed.
                MenuActionListener listener = new MenuActionListener(browserFragment, isNightMode, noImage, tracelessMode, computerMode, adIntercept, 1);
                // The dialog is kept on the fragment so other code can reach or dismiss it.
                browserFragment.dialog = AppUtils.showMenuDialog(browserFragment.getContext(), list, listener);
                break;
            case 10:
                browserFragment.exitMarkingMode();
                break;
            case 0:
                // The callback is null, so whatever expandMark returns is discarded.
                browserFragment.binding.webView.evaluateJavascript("javascript:expandMark()", null);
                break;
            // Reached by every action value not listed above, such as 11. It lists the current
            // host's rules stored under "<host>_rules", the same key SaveFilterListener writes.
            default:
                {Set<String> rules = browserFragment.adMarkerPrefs.getStringSet(
                        browserFragment.getCurrentHost().concat("_rules"), new HashSet<>());

                StringBuilder message = new StringBuilder();
                message.append("当前域名: ").append(browserFragment.getCurrentHost()).append("\n\n");
                message.append("广告规则 (").append(rules.size()).append("条):\n\n");

                int index = 1;
                // Rules come from a set, so their order is not fixed. For a host with two rules
                // the text reads "广告规则 (2条):" followed by "1. …" and "2. …".
                for (String rule : rules) {
                    message.append(index++).append(". ").append(rule).append("\n");
                }

                // With no rules the header still shows a count of 0 and this hint is appended.
                if (rules.isEmpty()) {
                    message.append("暂无规则，请先标注广告");
                }

                new AlertDialog.Builder(browserFragment.getContext())
                        .setTitle("广告规则列表")
                        .setMessage(message.toString())
                        .setPositiveButton("确定", null)
                        .setNegativeButton("删除所有规则", new DialogClickListener(0,browserFragment)).show();}
                break;
        }
    }

    /**
     * Selects the branch in onClick; only 0 to 10 have their own cases.
     */
    public final int action;

    public final WebFragment browserFragment;

    public ActionClickListener (WebFragment browserFragment, int i) {
        this.action = i;
        this.browserFragment = browserFragment;
    }
}
