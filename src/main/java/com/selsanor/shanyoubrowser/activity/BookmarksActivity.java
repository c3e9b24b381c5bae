/*
 * Shows saved bookmarks in a vertical RecyclerView list, newest first. createBinding inflates the
 * layout and checks that the recycler and the title bar exist. initLayout attaches a
 * TypedItemAdapter to the recycler and opens the database helpers. loadBookmarks reads the
 * bookmark table into BookmarkRecord objects and hands them to that adapter, and setupData
 * attaches the click and long-click handlers. Both loadBookmarks and setupData dereference fields
 * that only initLayout assigns, so initLayout has to have run before either of them.
 */
package com.selsanor.shanyoubrowser.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.view.TitleBar;

import app.adapter.ItemListAdapter;
import app.adapter.TypedItemAdapter;
import app.browser.BrowserDatabase;
import databinding.BookmarksBinding;
import app.browser.listeners.BaseActivity;
import app.browser.listeners.BookmarkItemListener;
import model.BookmarkRecord;
import util.AppUtils;

import java.util.ArrayList;

public class BookmarksActivity extends BaseActivity {
    public TypedItemAdapter adapter;
    public BrowserDatabase dbHelper;
    public BrowserDatabase iconHelper;
    public static final int VIEW_TYPE = 0;

    @Override
    public final String getPageTitle() {
        return "书签列表";
    }

    @Override
    public final void setupViews() {
        loadBookmarks();
    }

    @Override
    public final void setupData() {
        // This needs the adapter built by initLayout, or it dereferences null. Click and
        // long-click each get their own BookmarkItemListener instance.
        ItemListAdapter listAdapter = this.adapter;
        listAdapter.itemClickListener = new BookmarkItemListener(this);
        listAdapter.itemLongClickListener = new BookmarkItemListener(this);
    }

    @Override
    public final void initLayout() {
        RecyclerView recyclerView = this.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter = new TypedItemAdapter(VIEW_TYPE));
        this.dbHelper = new BrowserDatabase(this, 0);
        this.iconHelper = new BrowserDatabase(this, 3);
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_bookmarks, null, false);
        // missingId moves to each view just before that view is looked up, so a failed check names
        // the absent view. For example, if the recycler is found but the title bar is not, the
        // message reports titleBar.
        int missingId = R.id.recyclerView;
        if (AppUtils.findOptionalView(root, R.id.recyclerView) != null) {
            missingId = R.id.titleBar;
            if (AppUtils.findOptionalView(root, R.id.titleBar) != null) {
                return new BookmarksBinding((LinearLayout) root, (RecyclerView) AppUtils.findOptionalView(root, R.id.recyclerView), (TitleBar) AppUtils.findOptionalView(root, R.id.titleBar));
            }
        }

        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void loadBookmarks() {
        SQLiteOpenHelper helper = this.dbHelper;
        ArrayList<BookmarkRecord> records = new ArrayList<>();
        SQLiteDatabase database = helper.getReadableDatabase();
        // Rows come back by descending timestamp, so a bookmark stamped 200 is listed above one
        // stamped 100. An empty table leaves moveToFirst false, and the adapter gets an empty
        // list.
        Cursor cursor = database.rawQuery("SELECT * FROM bookmark ORDER BY timestamp DESC", null);
        BookmarkRecord rec;
        if (cursor.moveToFirst()) {
            do {
                rec = new BookmarkRecord();
                // getColumnIndexOrThrow makes a missing title, url, _id or timestamp column fail
                // with an exception instead of yielding a default.
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                rec.title = title;
                String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                rec.url = url;
                rec.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                rec.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                byte[] favicon = cursor.getBlob(cursor.getColumnIndex("favicon"));
                // A NULL favicon column leaves the record's own default favicon in place.
                if (favicon != null) {
                    rec.favicon = favicon;
                }
                records.add(rec);
            } while (cursor.moveToNext());
        }

        // Every value has already been copied into the records, so the list passed to the adapter
        // stays usable after the cursor and database are closed.
        cursor.close();
        database.close();
        adapter.setItems(records);
    }
}
