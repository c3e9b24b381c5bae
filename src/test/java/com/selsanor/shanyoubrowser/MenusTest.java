/*
 * Exercises the main menu and a page's "more" menu by opening the menu dialog and clicking a row
 * by its title. It then checks saved preferences, WebSettings, view visibility and started
 * activities. The activity field holds the activity under test and menu holds the latest menu
 * dialog; openMenu must run before item or marked, because both read menu. item pages through the
 * menu pager until it finds a title, and marked tells a toggle that is on by its blue title.
 * openPage launches through MainActivityTest.launch and fires the page callbacks so the page
 * counts as loaded.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.activity.BookmarksActivity;
import com.selsanor.shanyoubrowser.activity.DownloadHistoryActivity;
import com.selsanor.shanyoubrowser.activity.HistoryActivity;
import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.selsanor.shanyoubrowser.activity.SettingsActivity;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.adapter.GridPageHolder;
import app.browser.web.WebFragment;
import model.MenuActionItem;

/** The main menu and a page's "more" menu; every item reached by tapping it in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest extends AppTestBase {
    static final String URL = "http://127.0.0.1:9/page.html";
    MainActivity activity;
    Dialog menu;

    /**
     * Default preferences, where the toggles are saved. Tests write here before launch to set the
     * starting state.
     */
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    WebFragment openPage() {
        activity = MainActivityTest.launch(URL).get();
        WebFragment page = LongPressTest.currentPage(activity);
        ShadowWebView shadow = shadowOf(page.binding.webView);
        // The start and finish callbacks are called by hand, so the page counts as loaded with
        // URL.
        shadow.getWebViewClient().onPageStarted(page.binding.webView, URL, null);
        shadow.getWebViewClient().onPageFinished(page.binding.webView, URL);
        return page;
    }

    /** The row of the open menu dialog with this title, paging the menu until it shows. */
    View item(String title) {
        // Each pager position is one page of items. It is scrolled into view so its holder and
        // inner grid exist before they are searched.
        RecyclerView pager = menu.findViewById(R.id.menu_pager);
        for (int p = 0; p < pager.getAdapter().getItemCount(); p++) {
            pager.scrollToPosition(p);
            GridPageHolder page = (GridPageHolder) pager.getChildViewHolder(SearchTest.row(pager, p));
            for (int i = 0; i < page.adapter.getItemCount(); i++) {
                // Titles must match exactly. The row returned is the laid-out view of that adapter
                // position on the current page.
                if (((MenuActionItem) page.adapter.getItem(i)).title.equals(title)) {
                    return page.recyclerView.findViewHolderForAdapterPosition(i).itemView;
                }
            }
        }
        // Reached only when no page holds the title.
        throw new AssertionError("no menu item " + title);
    }

    boolean marked(String title) {
        TextView text = item(title).findViewById(R.id.title);
        // A toggle counts as on when its title uses the font_blue colour.
        return text.getCurrentTextColor() == ContextCompat.getColor(activity, R.color.font_blue);
    }

    void openMenu(View menuButton) {
        menuButton.performClick();
        menu = ShadowDialog.getLatestDialog();
    }

    /**
     * Each tap is expected to close the dialog; idling afterwards lets the item's posted work run.
     */
    void pick(View menuButton, String title) {
        openMenu(menuButton);
        item(title).performClick();
        assertFalse(menu.isShowing());
        ShadowLooper.idleMainLooper();
    }

    void opens(View menuButton, String title, Class<?> screen) {
        pick(menuButton, title);
        // Compares the class of the next started activity with the expected screen.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    void opensScreens(View menuButton) {
        // Camera permission is granted first; with it, the scan item is expected to start
        // CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        opens(menuButton, "书签管理", BookmarksActivity.class);
        opens(menuButton, "历史", HistoryActivity.class);
        opens(menuButton, "下载管理", DownloadHistoryActivity.class);
        opens(menuButton, activity.getString(R.string.set), SettingsActivity.class);
        opens(menuButton, activity.getString(R.string.scan), CaptureActivity.class);
    }

    @Test
    public void mainMenuTogglesAndScreens() {
        // No-image mode is preset before launch and must show as marked. Ad blocking shows marked
        // with no preference written at all.
        prefs().edit().putBoolean("no_image_mode", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menuButton = activity.findViewById(R.id.menu_button);
        openMenu(menuButton);
        assertTrue(marked("无图模式"));
        assertTrue(marked("广告拦截"));
        assertFalse(marked("无痕模式"));
        // A toggle click closes the dialog and saves the new value at once.
        item("无痕模式").performClick();
        assertFalse(menu.isShowing());
        assertTrue(prefs().getBoolean("traceless_mode", false));

        openMenu(menuButton);
        assertTrue(marked("无痕模式"));
        // Tapping an on toggle clears its stored value.
        item("无图模式").performClick();
        assertFalse(prefs().getBoolean("no_image_mode", true));
        pick(menuButton, "电脑模式");
        assertTrue(prefs().getBoolean("computer_mode", false));
        pick(menuButton, "广告拦截");
        assertFalse(prefs().getBoolean("ad_intercept", true));
        opensScreens(menuButton);
    }

    @Test
    public void pageMenuTogglesAreSavedAndApplied() {
        // The desktop user-agent choice is preset, so computer mode can be checked for a Windows
        // user agent.
        prefs().edit().putString("computer_user_agent", "chrome").commit();
        WebFragment page = openPage();
        WebView view = page.binding.webView;
        WebSettings settings = view.getSettings();
        View more = page.binding.moreBtn;

        // Bookmarking changes the bookmark icon, and the reopened menu then offers removal
        // instead.
        pick(more, "收藏书签");
        assertEquals(activity.getString(R.string.added_bookmark_icon), page.binding.addBookmarkIcon.getText().toString());
        openMenu(more);
        assertNotNull(item("移除收藏"));
        assertFalse(marked("无图模式"));
        // No-image mode applies to the page at once: network images are blocked and images no
        // longer load automatically. Turning it off lifts the block.
        item("无图模式").performClick();
        assertTrue(prefs().getBoolean("no_image_mode", false));
        assertTrue(settings.getBlockNetworkImage());
        assertFalse(settings.getLoadsImagesAutomatically());
        openMenu(more);
        assertTrue(marked("无图模式"));
        item("无图模式").performClick();
        assertFalse(settings.getBlockNetworkImage());

        // Computer mode switches the user agent, enables the wide viewport and reloads the page
        // exactly once.
        pick(more, "电脑模式");
        assertTrue(prefs().getBoolean("computer_mode", false));
        assertTrue(settings.getUserAgentString().contains("Windows NT"));
        assertTrue(settings.getUseWideViewPort());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        pick(more, "广告拦截");
        assertFalse(prefs().getBoolean("ad_intercept", true));
        pick(more, "无痕模式");
        assertTrue(prefs().getBoolean("traceless_mode", false));

        // Share starts a chooser whose inner intent carries the page URL as EXTRA_TEXT.
        pick(more, "分享网页");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(URL, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        opensScreens(more);
        pick(more, "夜间模式");
        assertTrue(prefs().getBoolean("dark_mode", false));
    }

    @Test
    public void gameModeMarkingAndViewSourceLeaveOnBack() {
        WebFragment page = openPage();
        pick(page.binding.moreBtn, "游戏模式");
        // Game mode hides the bars after a delay, so the clock is advanced 500 ms before checking.
        // One back press shows them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, page.binding.titleBar.getVisibility());
        assertEquals(View.GONE, page.binding.tabBar.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, page.binding.titleBar.getVisibility());
        assertEquals(View.VISIBLE, page.binding.tabBar.getVisibility());

        // Ad marking shows its panel. Back leaves marking mode and hides the panel, and after 500
        // ms the tab bar is visible again.
        pick(page.binding.moreBtn, "广告标记");
        assertEquals(View.VISIBLE, page.binding.adMarkingDialog.getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(page.markingMode);
        assertEquals(View.GONE, page.binding.adMarkingDialog.getVisibility());
        assertEquals(View.VISIBLE, page.binding.tabBar.getVisibility());

        pick(page.binding.moreBtn, "查看源码");
        ShadowWebView shadow = shadowOf(page.binding.webView);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("outerHTML"));
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Chtml>\\u003Cbody>Hi & bye\\\\n\\u003C/body>\\u003C/html>\"");
        assertEquals(View.VISIBLE, page.binding.functionalityContainer.getVisibility());
        ShadowWebView overlay = shadowOf(page.binding.functionalityWebView);
        assertTrue(overlay.getLastLoadDataWithBaseURL().data.contains("&lt;body&gt;Hi &amp; bye\\n&lt;/body&gt;"));
        // The source shows in the overlay WebView; the main WebView keeps the page's URL.
        assertEquals(URL, shadow.getLastLoadedUrl());

        // Back hides the overlay and blanks the overlay WebView with about:blank, leaving the page
        // untouched.
        activity.onBackPressed();
        assertEquals(View.GONE, page.binding.functionalityContainer.getVisibility());
        assertEquals("about:blank", overlay.getLastLoadedUrl());
        assertEquals(URL, shadow.getLastLoadedUrl());
    }
}
