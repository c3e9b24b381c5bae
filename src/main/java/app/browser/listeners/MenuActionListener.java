/*
 * Turns a tapped menu item into an action, either for the main activity (action 0) or for a web
 * fragment (any other action). The item's actionId picks the branch. The five boolean fields are
 * snapshots of the settings taken when the listener is built, and each toggle writes their
 * negation to preferences, so a second tap on the same listener writes the same value again. Both
 * paths close the owner's menu dialog: the main path does so after acting and the fragment path
 * before.
 */
package app.browser.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import app.adapter.OnItemClickListener;
import app.browser.TaggedWrapper;
import app.browser.web.HideAnimationListener;
import app.browser.web.WebFragment;
import model.MenuActionItem;
import app.theme.NightModeManager;
import util.AppUtils;

import com.selsanor.shanyoubrowser.activity.BookmarksActivity;
import com.selsanor.shanyoubrowser.activity.HistoryActivity;
import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.selsanor.shanyoubrowser.activity.SettingsActivity;

/**
 * 菜单项点击监听器。
 *
 * <p>通过构造参数区分两种场景：
 * <ul>
 *   <li>{@code ACTION_MAIN} — MainActivity 主菜单点击</li>
 *   <li>其他取值 — WebFragment 菜单点击</li>
 * </ul>
 * </p>
 */
public final class MenuActionListener implements OnItemClickListener {

    // ── Action codes ──
    private static final int ACTION_MAIN = 0;

    /**
     * A MainActivity when action is 0 and a WebFragment otherwise. Each handler casts it without
     * checking the type.
     */
    public final Object owner;
    public final boolean darkMode;
    public final boolean noImageMode;
    public final boolean tracelessMode;
    public final boolean computerMode;
    public final boolean adIntercept;
    public final int action;

    /**
     * @param owner MainActivity 或 WebFragment 实例
     * @param action 为 {@code ACTION_MAIN} 时处理主菜单，否则处理 WebFragment 菜单
     */
    public MenuActionListener(Object owner, boolean darkMode, boolean noImageMode,
                              boolean tracelessMode, boolean computerMode,
                              boolean adIntercept, int action) {
        this.owner = owner;
        this.darkMode = darkMode;
        this.noImageMode = noImageMode;
        this.tracelessMode = tracelessMode;
        this.computerMode = computerMode;
        this.adIntercept = adIntercept;
        this.action = action;
    }

    @Override
    public void onItemClick(View anchorView, Object item, int position) {
        // anchorView and position are not used. item must be a MenuActionItem, or the cast throws
        // ClassCastException.
        handleAction((MenuActionItem) item);
    }

    public void handleAction(MenuActionItem item) {
        switch (action) {
            case ACTION_MAIN:
                handleMainAction(item);
                break;
            default:
                handleFragmentAction(item);
                break;
        }
    }

    private void handleMainAction(MenuActionItem item) {
        MainActivity activity = (MainActivity) owner;
        // The branch is chosen by item.actionId - 1, not by position. Codes 0, 5, 10, 13 and
        // 14 do nothing on the main menu.
        switch (item.actionId - 1) {
            case 1: {
                Intent intent = new Intent(activity, BookmarksActivity.class);
                // Launched through resultLauncher, so the result comes back to the activity's
                // launcher callback.
                activity.resultLauncher.launch(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(activity, HistoryActivity.class);
                activity.resultLauncher.launch(intent);
                break;
            }
            case 3:
                activity.openDownloads();
                break;
            case 4:
                activity.requestCameraPermission();
                break;
            case 6:
                // Settings is started with plain startActivity, so unlike bookmarks and history,
                // no result comes back.
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case 7:
                // Writes the flipped setting, then applies the same value to the night-mode
                // manager straight away.
                TaggedWrapper.getInstance(activity).putBooleanPref("dark_mode", !darkMode);
                NightModeManager.getInstance().setNightMode(!darkMode);
                break;
            case 8:
                // On the main menu the image, ad, traceless and desktop toggles only write
                // preferences. Nothing is applied to a page here.
                TaggedWrapper.getInstance(activity).putBooleanPref("no_image_mode", !noImageMode);
                break;
            case 9:
                TaggedWrapper.getInstance(activity).putBooleanPref("ad_intercept", !adIntercept);
                break;
            case 11:
                TaggedWrapper.getInstance(activity).putBooleanPref("traceless_mode", !tracelessMode);
                break;
            case 12:
                TaggedWrapper.getInstance(activity).putBooleanPref("computer_mode", !computerMode);
                break;
            default:
                break;
        }
        // The dialog is cancelled after every code, including the ones that do nothing.
        if (((MainActivity) owner).dialog != null) {
            ((MainActivity) owner).dialog.cancel();
        }
    }

    private void handleFragmentAction(MenuActionItem item) {
        WebFragment fragment = (WebFragment) owner;
        Dialog menuDialog = fragment.dialog;
        // Closed up front for every code, including unknown ones.
        if (menuDialog != null) {
            menuDialog.cancel();
        }
        switch (item.actionId - 1) {
            case 0:
                // Toggles the bookmark for the WebView's current URL, not for fragment.currentUrl.
                if (fragment.bookmarkDbHelper.isBookmarked(fragment.binding.webView.getUrl())) {
                    fragment.removeBookmark();
                    break;
                }
                fragment.addBookmark();
                break;
            case 1:
                // Codes 1–4 need the hosting activity. When getActivity() is not a MainActivity
                // they do nothing.
                if (fragment.getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) fragment.getActivity();
                    Intent intent = new Intent(activity, BookmarksActivity.class);
                    activity.resultLauncher.launch(intent);
                }
                break;
            case 2:
                if (fragment.getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) fragment.getActivity();
                    Intent intent = new Intent(activity, HistoryActivity.class);
                    activity.resultLauncher.launch(intent);
                }
                break;
            case 3:
                if (fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getActivity()).openDownloads();
                }
                break;
            case 4:
                if (fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getActivity()).requestCameraPermission();
                }
                break;
            case 5:
                AppUtils.shareUrl(fragment.getContext(), fragment.binding.webView.getUrl());
                break;
            case 6: {
                Context context = fragment.getContext();
                Intent intent = new Intent(context, SettingsActivity.class);
                Object host = fragment.getHost();
                // When fragment.getHost() is null this throws IllegalStateException instead of opening
                // settings.
                if (host == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }
                ContextCompat.startActivity(context, intent, null);
                break;
            }
            case 7:
                // Same as the main menu's dark-mode toggle: the preference is written first, then
                // the night-mode manager is set.
                TaggedWrapper.getInstance(fragment.getContext()).putBooleanPref("dark_mode", !darkMode);
                NightModeManager.getInstance().setNightMode(!darkMode);
                break;
            case 8: {
                // Toggles image loading. When noImageMode was true, images load again, blocking is
                // lifted and the stored value becomes false; when it was false, the reverse
                // happens. Unlike the main menu, the change reaches this WebView at once.
                fragment.binding.webView.getSettings().setLoadsImagesAutomatically(noImageMode);
                WebSettings settings = fragment.binding.webView.getSettings();
                boolean blockImages = !noImageMode;
                settings.setBlockNetworkImage(blockImages);
                TaggedWrapper.getInstance(fragment.getContext()).putBooleanPref("no_image_mode", blockImages);
                break;
            }
            case 9:
                TaggedWrapper.getInstance(fragment.getContext()).putBooleanPref("ad_intercept", !adIntercept);
                break;
            case 10:
                // Decides from the fragment's live markingMode flag rather than from a snapshot
                // field.
                if (fragment.markingMode) {
                    fragment.exitMarkingMode();
                    break;
                }
                WebFragment.enterMarkingMode(fragment);
                break;
            case 11:
                TaggedWrapper.getInstance(fragment.getContext()).putBooleanPref("traceless_mode", !tracelessMode);
                break;
            case 12:
                // The preference is written before configureWebView runs, and then the page
                // reloads under the new configuration.
                TaggedWrapper.getInstance(fragment.getContext()).putBooleanPref("computer_mode", !computerMode);
                TaggedWrapper.getInstance(fragment.getContext()).configureWebView(fragment.getContext(), fragment.binding.webView);
                fragment.binding.webView.reload();
                break;
            case 13: {
                // Decides from the fragment's live toolbarsHidden flag. Showing is left to
                // showToolbars, while hiding is animated here.
                if (fragment.toolbarsHidden) {
                    fragment.showToolbars();
                    break;
                }
                fragment.toolbarsHidden = true;
                // 顶部栏上移、底部栏下移，移出屏幕
                float topOffset = -fragment.binding.titleBar.getHeight();
                Animation hideTop = new TranslateAnimation(0.0F, 0.0F, 0.0F, topOffset);
                hideTop.setDuration(300L);
                hideTop.setFillAfter(true);
                float bottomOffset = fragment.binding.tabBar.getHeight();
                Animation hideBottom = new TranslateAnimation(0.0F, 0.0F, 0.0F, bottomOffset);
                hideBottom.setDuration(300L);
                hideBottom.setFillAfter(true);
                fragment.binding.titleBar.startAnimation(hideTop);
                fragment.binding.tabBar.startAnimation(hideBottom);
                // Each bar gets its own HideAnimationListener, told apart by the codes 2 and 0.
                hideTop.setAnimationListener(new HideAnimationListener(fragment, 2));
                hideBottom.setAnimationListener(new HideAnimationListener(fragment, 0));
                break;
            }
            case 14: {
                String script = AppUtils.readAsset(fragment.getContext(), "view_source_code_script.js");
                // If the asset reads as empty, the case ends without running anything. Otherwise
                // the script's result goes to a ValueResultCallback built with code 1 and this
                // listener.
                if (script.isEmpty()) {
                    break;
                }
                fragment.binding.webView.evaluateJavascript(script, new ValueResultCallback(1, this));
                break;
            }
            default:
                break;
        }
    }

}
