/*
 * Seeds the homebookmark table through BrowserDatabase before MainActivity starts, then checks the
 * home grid and its long-press actions against both the views and the stored rows. launchWithRows
 * writes four rows out of order, so the grid's order can only come from sort_order. names reads
 * the titles of the grid's laid-out children, and query reads one value back from the database.
 * Each test drives the UI by clicking views or menu items and then idles the main looper, so
 * posted work has run before the assertions.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import app.browser.BrowserDatabase;

/** The home grid of homebookmark rows: order, tap, and the long-press menu (new tab, copy, share, delete, sort, edit). */
@RunWith(RobolectricTestRunner.class)
public class HomeBookmarksTest extends AppTestBase {
    /**
     * The application context, used for the database and the clipboard.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Rows C, A, B, D with sort_order 3, 1, 2, 4 (so _id 2, 3, 1, 4 in grid order); A has a favicon. */
    private MainActivity launchWithRows() {
        // An 8x8 bitmap compressed to PNG gives row A a non-null favicon blob. The other rows
        // store null, so their tiles fall back to the logo.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SQLiteDatabase db = new BrowserDatabase(app, 3).getWritableDatabase();
        String[] titles = {"C", "A", "B", "D"};
        int[] order = {3, 1, 2, 4};
        // The loop inserts C, A, B and D with _id 1 to 4 and sort_order 3, 1, 2 and 4. Sorting by
        // sort_order then yields A, B, C, D.
        for (int i = 0; i < titles.length; i++) {
            ContentValues row = new ContentValues();
            row.put("title", titles[i]);
            row.put("url", "http://127.0.0.1:9/" + titles[i]);
            row.put("timestamp", i);
            row.put("sort_order", order[i]);
            row.put("favicon", titles[i].equals("A") ? png.toByteArray() : null);
            db.insert("homebookmark", null, row);
        }
        // The connection is closed before the activity opens its own connection to the same
        // database.
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the grid's load and layout, posted to the main looper, finish before the test reads
        // children.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Joins the name text of each child view in child order, so it shows what is laid out on
     * screen rather than the adapter's data. Four one-letter titles give strings such as "ABCD".
     */
    private static String names(RecyclerView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.append(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText());
        }
        return out.toString();
    }

    /**
     * Returns the first column of the first row as a string; COUNT(*) comes back as "0". With no
     * rows, moveToFirst fails and getString throws.
     */
    private String query(String sql, String... args) {
        SQLiteDatabase db = new BrowserDatabase(app, 3).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Long-clicks the tile at this child position to raise its popup menu. It then runs the item's
     * handler as if tapped and idles so the handler's posted work completes.
     */
    private static void longPress(RecyclerView grid, int position, int itemId) {
        grid.getChildAt(position).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gridShowsRowsInSortOrderAndTapOpensInCurrentTab() {
        MainActivity main = launchWithRows();
        RecyclerView grid = main.homeFragment.binding.recyclerView;
        // the launch tab is empty and see-through, so the home page shows
        assertNull(main.tabEntries.get(0).fragment.getCurrentFragment());
        // The empty tab has no background, so the home fragment beneath it is what the user sees.
        assertNull(main.tabEntries.get(0).fragment.requireView().getBackground());
        assertTrue(main.homeFragment.isVisible());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("ABCD", names(grid));
        ImageView favicon = grid.getChildAt(0).findViewById(R.id.favicon);
        ImageView logo = grid.getChildAt(1).findViewById(R.id.favicon);
        // Tile 1 (B) has no favicon and shows the logo resource. Tile 0 (A) shows a bitmap decoded
        // from its blob, not the logo.
        assertEquals(R.mipmap.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.mipmap.logo, shadowOf(favicon.getDrawable()).getCreatedFromResId());

        // Tapping B loads its URL in the existing tab; no new tab is added.
        grid.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.tabEntries.size());
        assertEquals("http://127.0.0.1:9/B", shadowOf(MainActivityTest.page(main, 0)).getLastLoadedUrl());
    }

    @Test
    public void longPressMenuNewTabCopyShareDeleteEdit() {
        MainActivity main = launchWithRows();
        RecyclerView grid = main.homeFragment.binding.recyclerView;

        // Child 2 is C. Its new tab is added at index 1 and becomes the current tab.
        longPress(grid, 2, R.id.menu_new_tab_open);
        assertEquals(2, main.tabEntries.size());
        assertEquals(1, main.currentTab);
        assertEquals("http://127.0.0.1:9/C", shadowOf(MainActivityTest.page(main, 1)).getLastLoadedUrl());

        // Child 1 is B. Copy puts its URL on the clipboard and shows the success toast.
        longPress(grid, 1, R.id.menu_copy);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:9/B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share starts a chooser that wraps an ACTION_SEND intent carrying B's URL as EXTRA_TEXT.
        longPress(grid, 1, R.id.menu_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://127.0.0.1:9/B", send.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting A removes its row and refreshes the grid to "BCD" with no relaunch.
        longPress(grid, 0, R.id.menu_delete);
        assertEquals("已从收藏夹移除", ShadowToast.getTextOfLatestToast());
        assertEquals("0", query("SELECT COUNT(*) FROM homebookmark WHERE title = ?", "A"));
        assertEquals("BCD", names(grid));

        // After the delete, child 1 is C, whose _id is 1. The edit dialog comes prefilled with C's
        // URL.
        longPress(grid, 1, R.id.menu_edit);
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("http://127.0.0.1:9/C", ((EditText) edit.findViewById(R.id.url)).getText().toString());
        ((EditText) edit.findViewById(R.id.title)).setText(" Cee ");
        ((EditText) edit.findViewById(R.id.url)).setText("http://127.0.0.1:9/cee");
        // The saved title is trimmed, so " Cee " is stored as "Cee". The URL is replaced, and
        // sort_order keeps its value 3, so the tile stays in the same place.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Cee http://127.0.0.1:9/cee 3", query("SELECT title || ' ' || url || ' ' || sort_order FROM homebookmark WHERE _id = ?", "1"));
        assertEquals("BCeeD", names(grid));
    }

    @Test
    public void sortDialogDragSavesTheNewOrder() {
        MainActivity main = launchWithRows();
        RecyclerView grid = main.homeFragment.binding.recyclerView;
        // The sort option opens a dialog with its own grid of the same rows in the same order.
        longPress(grid, 0, R.id.menu_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView sortGrid = dialog.findViewById(R.id.recyclerView);
        assertEquals("ABCD", names(sortGrid));

        // long-press A, drag it past the middle of B and let go
        View a = sortGrid.getChildAt(0);
        View b = sortGrid.getChildAt(1);
        // x0 is A's centre and x1 is three quarters across B, past B's middle. y stays fixed
        // because both tiles sit in the first row.
        float x0 = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        float x1 = b.getLeft() + b.getWidth() * 0.75f;
        long now = SystemClock.uptimeMillis();
        // The finger goes down on A before the long click, so the drag has a touch start point.
        sortGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        assertTrue(a.performLongClick());
        // Four moves 20 ms apart step x from x0 to x1, reaching half way at step 2. The looper
        // idles after each move so each one is handled before the next.
        for (int step = 1; step <= 4; step++) {
            sortGrid.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 4, y, 0));
            ShadowLooper.idleMainLooper();
        }
        sortGrid.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x1, y, 0));
        // Advances the main looper clock by a second, so delayed work posted after the drop runs
        // before the order is checked.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The new order shows in the sort grid, in the stored sort_order and in the home grid, all
        // before the dialog is submitted.
        assertEquals("BACD", names(sortGrid));
        assertEquals("B,A,C,D", query("SELECT group_concat(title) FROM (SELECT title FROM homebookmark ORDER BY sort_order)"));
        assertEquals("BACD", names(grid));

        // Submitting only closes the dialog; the order was already saved by the drop.
        dialog.findViewById(R.id.submitBtn).performClick();
        assertFalse(dialog.isShowing());
    }
}
