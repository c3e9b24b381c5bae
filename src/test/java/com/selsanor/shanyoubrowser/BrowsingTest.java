/*
 * Checks what one tab does while a page loads and is navigated. The test calls the WebViewClient
 * and WebChromeClient callbacks itself and then reads the fragment's views, the history and
 * bookmark tables and the shadow's counters. The load helper plays a whole load in the order
 * started, progress, finished, and count reads row counts from BrowserDatabase kind 2 (history) or
 * 0 (bookmarks). Each test launches its own MainActivity and keeps it in activity, which tab()
 * reads.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.browser.BrowserDatabase;
import app.browser.web.TabContainerFragment;
import app.browser.web.WebFragment;
import util.AppUtils;

/** Browsing a page in a tab (ShadowWebView stands in for rendering; the test plays the page's callbacks). */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestBase {
    /**
     * Over 40 characters, so the shown title gets cut.
     */
    static final String URL = "http://127.0.0.1:9/articles/2024/a-rather-long-page-name.html";
    MainActivity activity;

    TabContainerFragment tab() {
        // The container fragment of the tab that is current in the activity.
        return activity.tabEntries.get(activity.currentTab).fragment;
    }

    WebFragment open(String url) {
        activity = MainActivityTest.launch(url).get();
        return LongPressTest.currentPage(activity);
    }

    static void load(WebFragment page, String url) {
        WebView view = page.binding.webView;
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.getWebChromeClient().onProgressChanged(view, 70);
        shadow.getWebViewClient().onPageFinished(view, url);
    }

    static SQLiteDatabase history() {
        return new BrowserDatabase(RuntimeEnvironment.getApplication(), 2).getWritableDatabase();
    }

    /** Rows of the table (kind 2 history, 0 bookmark), all or those with the url. */
    static int count(int kind, String url) {
        BrowserDatabase helper = new BrowserDatabase(RuntimeEnvironment.getApplication(), kind);
        String table = kind == 2 ? "history" : "bookmark";
        // Without url there is no WHERE clause and no argument, so all rows of the table are
        // counted.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table + (url == null ? "" : " WHERE url = ?"), url == null ? null : new String[]{url})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            helper.close();
        }
    }

    void assertGlyph(int id, TextView view) {
        assertEquals(activity.getString(id), view.getText().toString());
    }

    @Test
    public void pageLoadSetsTitleHistoryFaviconAndStar() {
        WebFragment page = open(URL);
        WebView view = page.binding.webView;
        ShadowWebView shadow = shadowOf(view);
        assertEquals(URL, shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageStarted(view, URL, null);
        assertEquals(View.VISIBLE, page.binding.loadProgressBar.getVisibility());
        // While the page loads, the refresh button shows the close glyph and the star shows the
        // empty glyph.
        assertGlyph(R.string.close_icon, page.binding.refreshIcon);
        assertGlyph(R.string.add_bookmark_icon, page.binding.addBookmarkIcon);
        shadow.getWebChromeClient().onProgressChanged(view, 70);
        assertEquals(70, page.binding.loadProgressBar.getProgress());
        shadow.getWebChromeClient().onReceivedTitle(view, "Short title");
        assertEquals("Short title", page.binding.titleText.getText().toString());

        shadow.getWebViewClient().onPageFinished(view, URL);
        assertEquals(View.GONE, page.binding.loadProgressBar.getVisibility());
        assertGlyph(R.string.refresh_icon, page.binding.refreshIcon);
        // ShadowWebView's title is the address: over 40 characters it is cut and marked.
        assertEquals(URL.substring(0, 40) + "...", page.binding.titleText.getText().toString());
        assertEquals(URL, page.currentUrl);

        // The icon is stored with the url's history row; that row's title is the address, because
        // the shadow reports the address as the title.
        shadow.getWebChromeClient().onReceivedIcon(view, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        SQLiteDatabase db = history();
        try (Cursor c = db.rawQuery("SELECT title, favicon FROM history WHERE url = ?", new String[]{URL})) {
            assertTrue(c.moveToFirst());
            assertEquals(URL, c.getString(0));
            assertNotNull(c.getBlob(1));
        }
        db.close();

        // The star toggles: the first press adds one bookmark row and fills the glyph, the second
        // press removes the row and empties it again.
        page.binding.addBookmarkBtn.performClick();
        assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(0, URL));
        assertGlyph(R.string.added_bookmark_icon, page.binding.addBookmarkIcon);
        page.binding.addBookmarkBtn.performClick();
        assertEquals("已从收藏夹移除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(0, URL));
        assertGlyph(R.string.add_bookmark_icon, page.binding.addBookmarkIcon);
    }

    @Test
    public void historyCappedAndNoneInTracelessMode() {
        SQLiteDatabase db = history();
        // 300 old rows with timestamps 1 to 300, enough to show the cap when a later load adds one
        // more.
        for (int i = 1; i <= 300; i++) {
            ContentValues row = new ContentValues();
            row.put("url", "http://127.0.0.1:9/old" + i);
            row.put("timestamp", i);
            db.insert("history", null, row);
        }
        db.close();
        // Traceless mode and the default engine are set before launch, so the new page reads both.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("traceless_mode", true).putString("default_search_engine", "shenma").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A scan result that is no address is searched with the default engine.
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("result_data", "two words"));
        // Request code 102 with a result that is no address is searched, and the space in the
        // query is encoded as %20.
        ShadowLooper.idleMainLooper();
        WebFragment page = LongPressTest.currentPage(activity);
        String searched = "https://ts1.m.sm.cn/s?q=two%20words";
        assertEquals(searched, shadowOf(page.binding.webView).getLastLoadedUrl());
        // Traceless mode loads without cache and with DOM storage off.
        WebSettings settings = page.binding.webView.getSettings();
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertFalse(settings.getDomStorageEnabled());

        load(page, searched);
        // In traceless mode a load adds no history row, and the 300 stay.
        assertEquals(0, count(2, searched));
        assertEquals(300, count(2, null));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("traceless_mode", false).commit();
        // With traceless mode off the load adds its row, yet the total stays 300 and the oldest
        // row, old1, is gone: history is held at 300 by dropping the oldest.
        load(page, URL);
        assertEquals(1, count(2, URL));
        assertEquals(300, count(2, null));
        assertEquals(0, count(2, "http://127.0.0.1:9/old1"));
    }

    @Test
    public void refreshBackForwardAndHome() {
        WebFragment page = open(URL);
        WebView view = page.binding.webView;
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageStarted(view, URL, null);
        // During a load the refresh button does not reload; after the finish a press reloads once.
        page.binding.refreshBtn.performClick();
        assertEquals(0, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(view, URL);
        page.binding.refreshBtn.performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // Two entries give back and forward something to do: back goes once, forward once, and a
        // second forward with nothing ahead is not passed to the WebView.
        shadow.pushEntryToHistory(URL);
        shadow.pushEntryToHistory("http://127.0.0.1:9/next.html");
        page.binding.backBtn.performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        page.binding.forwardBtn.performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        page.binding.forwardBtn.performClick();
        assertEquals(1, shadow.getGoForwardInvocations());

        // A second page in the same tab (as a bookmark opens it): back past its first page pops the tab's stack.
        AppUtils.openBookmark(activity, "http://127.0.0.1:9/second.html");
        // A bookmark opened in the same tab pushes a second page onto the tab's fragment stack;
        // back with no history there pops it, and the first page is current again.
        ShadowLooper.idleMainLooper();
        LongPressTest.currentPage(activity).binding.backBtn.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(page, tab().getCurrentFragment());

        // Home asks first: the negative button keeps the page, the positive one removes the tab's
        // child fragments, so no page is current.
        page.binding.homeBtn.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSame(page, tab().getCurrentFragment());
        page.binding.homeBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(tab().getCurrentFragment());
        assertTrue(tab().getChildFragmentManager().getFragments().isEmpty());
    }
}
