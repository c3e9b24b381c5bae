/*
 * Exercises the bookmark and history list screens as the main screen launches them from its menu.
 * Rows go straight into the app's SQLite databases, the screen is built from the intent the main
 * screen started, and each row action is checked against the tables, the list, the clipboard or
 * the result handed back. The back helper feeds a screen's result into the main activity, which is
 * how opening a url and reloading the home grid are verified. As used here, BrowserDatabase kind 0
 * holds bookmarks, 2 history and 3 home bookmarks.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.activity.BookmarksActivity;
import com.selsanor.shanyoubrowser.activity.HistoryActivity;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.adapter.ItemListAdapter;
import app.browser.BrowserDatabase;
import databinding.MainBinding;
import model.BookmarkRecord;
import model.HistoryEntry;

/** The bookmarks and history screens, opened from the main menu through the result launcher. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bookmarksScreen() {
        // Three bookmarks with timestamps 1 to 3; the screen lists the newest first, hence t3, t2,
        // t1.
        addRows(0, "bookmark");
        // One home bookmark at sort_order 5, so the next one added should get 6.
        SQLiteDatabase home = new BrowserDatabase(app, 3).getWritableDatabase();
        home.execSQL("INSERT INTO homebookmark(title, url, sort_order) VALUES (?, ?, ?)", new Object[]{"h", "http://127.0.0.1:9/h", 5});
        home.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is built from the captured intent, so its result can later be routed back as
        // the answer to that same request.
        Intent request = openFromMenu(main, "书签管理");
        BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class, request).setup().get();
        assertEquals("书签列表", screen.titleBar.titleView.getText().toString());
        assertEquals("[t3, t2, t1]", titles(screen));

        // add to home takes the next sort_order; the same url again moves to the end, no second row
        longPress(screen, 0, R.id.menu_add_home);
        assertEquals("已添加到首页收藏夹", ShadowToast.getTextOfLatestToast());
        // The first add takes 5 + 1 = 6; adding the same url again moves that row to 7 instead of
        // inserting, so group_concat still gives a single entry.
        assertEquals("http://127.0.0.1:9/3=6", query(3, "SELECT url || '=' || sort_order FROM homebookmark WHERE sort_order > ?", "5"));
        longPress(screen, 0, R.id.menu_add_home);
        assertEquals("http://127.0.0.1:9/3=7", query(3, "SELECT group_concat(url || '=' || sort_order) FROM homebookmark WHERE sort_order > ?", "5"));
        longPress(screen, 1, R.id.menu_copy);
        assertEquals("http://127.0.0.1:9/2", LongPressTest.clip(app));
        longPress(screen, 1, R.id.menu_share);
        // Share starts a chooser; the url travels in EXTRA_TEXT of the intent wrapped in it.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:9/2", share.getStringExtra(Intent.EXTRA_TEXT));
        longPress(screen, 1, R.id.menu_edit);
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.title)).setText(" renamed ");
        ((EditText) edit.findViewById(R.id.url)).setText("http://127.0.0.1:9/new");
        // The title was typed with spaces and is stored trimmed; row 1 is t2, _id 2, which gets
        // the new title and url.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("renamed http://127.0.0.1:9/new", query(0, "SELECT title || ' ' || url FROM bookmark WHERE _id = ?", "2"));
        // Deleting row 2 (t1) leaves two bookmarks, and the list is refreshed without reopening
        // the screen.
        longPress(screen, 2, R.id.menu_delete);
        assertEquals("2", query(0, "SELECT COUNT(*) FROM bookmark"));
        assertEquals("[t3, renamed]", titles(screen));

        // leaving hands the add-to-home result back: the home grid reloads
        assertFalse(screen.isFinishing());
        // The left title-bar button finishes the screen with the add-to-home result; handing it
        // back reloads the home grid, now with two items, the seeded one and the added url.
        screen.titleBar.leftView.performClick();
        back(main, request, screen);
        assertEquals(2, main.homeFragment.bookmarkAdapter.items.size());

        request = openFromMenu(main, "书签管理");
        screen = Robolectric.buildActivity(BookmarksActivity.class, request).setup().get();
        // A tap on a row returns operation openWeb with the row's url.
        row(screen, 0).performClick();
        assertEquals("openWeb http://127.0.0.1:9/3", result(screen));
        // New-tab open finishes the screen; once its result is delivered there are two tabs and
        // the current one shows the edited url.
        longPress(screen, 1, R.id.menu_new_tab_open);
        assertTrue(screen.isFinishing());
        back(main, request, screen);
        assertEquals("2 http://127.0.0.1:9/new", main.tabEntries.size() + " " + main.tabEntries.get(main.currentTab).url);
        assertEquals("2", ((MainBinding) main.binding).tabCount.getText().toString());
    }

    @Test
    public void historyScreen() {
        addRows(2, "history");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = openFromMenu(main, "历史");
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, request).setup().get();
        assertEquals("访问记录", screen.titleBar.titleView.getText().toString());
        assertEquals("[t3, t2, t1]", titles(screen));
        longPress(screen, 0, R.id.menu_copy);
        assertEquals("http://127.0.0.1:9/3", LongPressTest.clip(app));
        longPress(screen, 0, R.id.menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:9/3", share.getStringExtra(Intent.EXTRA_TEXT));
        // Delete removes the row from the list and, matched by url, from the table.
        longPress(screen, 0, R.id.menu_delete);
        assertEquals("[t2, t1]", titles(screen));
        assertEquals("0", query(2, "SELECT COUNT(*) FROM history WHERE url = ?", "http://127.0.0.1:9/3"));
        // After the delete, row 1 is t1; tapping it and handing the result back loads its url in
        // the current page.
        row(screen, 1).performClick();
        back(main, request, screen);
        assertEquals("http://127.0.0.1:9/1", shadowOf(LongPressTest.currentPage(main).binding.webView).getLastLoadedUrl());

        // A screen started without a request still sets a result; new-tab open returns operation
        // newTabandOpenWeb.
        screen = Robolectric.setupActivity(HistoryActivity.class);
        longPress(screen, 0, R.id.menu_new_tab_open);
        assertEquals("newTabandOpenWeb http://127.0.0.1:9/2", result(screen));
        // The right button asks to clear all history: the negative button keeps both rows, the
        // positive one clears the table and empties the list.
        screen.titleBar.rightView.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("2", query(2, "SELECT COUNT(*) FROM history"));
        screen.titleBar.rightView.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", query(2, "SELECT COUNT(*) FROM history"));
        assertEquals("[]", titles(screen));
    }

    /** The screen's result reaches the main screen's result launcher. */
    private static void back(MainActivity main, Intent request, Activity screen) {
        // receiveResult delivers the screen's result code and intent to the main activity as the
        // answer to request; idling then runs what the launcher does with it.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static String result(Activity screen) {
        // The result is read as "operation url", both taken from the result intent's extras.
        return shadowOf(screen).getResultIntent().getStringExtra("operation") + " " + shadowOf(screen).getResultIntent().getStringExtra("url");
    }

    /** Rows t1..t3, the newest last, in the bookmark (kind 0) or history (kind 2) database. */
    private void addRows(int kind, String table) {
        // Timestamps equal the index, so t3 is the newest; only the table name is spliced into the
        // SQL, the values are bound.
        SQLiteDatabase db = new BrowserDatabase(app, kind).getWritableDatabase();
        for (int i = 1; i <= 3; i++) {
            db.execSQL("INSERT INTO " + table + "(title, url, timestamp) VALUES (?, ?, ?)", new Object[]{"t" + i, "http://127.0.0.1:9/" + i, i});
        }
        db.close();
    }

    private String query(int kind, String sql, String... args) {
        SQLiteDatabase db = new BrowserDatabase(app, kind).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        // Returns the first column of the first row as a string, so counts come back as text like
        // "2"; the query must yield a row.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    /** Opens the main menu, taps the entry and returns the intent the main screen started. */
    static Intent openFromMenu(MainActivity main, String label) {
        tapMenu(main, label);
        // Takes the intent the main activity passed to startActivityForResult, so the screen can
        // be built from it.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The list row at position, laid out. */
    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A RecyclerView binds holders only once laid out, so it is measured and laid out at 480
        // by 800 before the holder at position is asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void longPress(Activity screen, int position, int itemId) {
        row(screen, position).performLongClick();
        // A long-press opens a popup menu; pick chooses itemId from the latest one.
        LongPressTest.pick(ShadowPopupMenu.getLatestPopupMenu(), itemId);
    }

    private static String titles(Activity screen) {
        StringBuilder out = new StringBuilder();
        // Walks the adapter's items in display order, taking titles from BookmarkRecord or
        // HistoryEntry, and joins them as [a, b].
        for (Object item : ((ItemListAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter()).items) {
            out.append(out.length() == 0 ? "" : ", ").append(item instanceof BookmarkRecord ? ((BookmarkRecord) item).title : ((HistoryEntry) item).title);
        }
        return "[" + out + "]";
    }
}
