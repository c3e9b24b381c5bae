/*
 * Lists visit history newest first in a RecyclerView and adds a title-bar action on the right
 * labelled for clearing records. createBinding validates the layout, and initLayout sets up that
 * action, the adapter and the database helper. loadHistory then fills the adapter from the history
 * table, and setupData attaches the item click and long-click handlers. loadHistory and setupData
 * both rely on fields that initLayout assigns.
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

import app.adapter.ItemListAdapter;
import app.adapter.TypedItemAdapter;
import app.browser.BrowserDatabase;
import databinding.HistoryBinding;
import app.browser.listeners.ActionClickListener;
import app.browser.listeners.BaseActivity;
import app.browser.listeners.HistoryItemListener;
import model.HistoryEntry;
import util.AppUtils;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {
    public TypedItemAdapter adapter;
    public BrowserDatabase dbHelper;
    public static final int VIEW_TYPE = 0;

    @Override
    public final String getPageTitle() {
        return "访问记录";
    }

    @Override
    public final void setupViews() {
        loadHistory();
    }

    @Override
    public final void setupData() {
        // This depends on initLayout having created the adapter. Click and long-click each receive
        // a separate HistoryItemListener.
        ItemListAdapter listAdapter = adapter;
        listAdapter.itemClickListener = new HistoryItemListener(this);
        listAdapter.itemLongClickListener = new HistoryItemListener(this);
    }

    @Override
    public final void initLayout() {
        // titleBar and binding come from BaseActivity. The casts below assume binding is the
        // HistoryBinding returned by createBinding.
        titleBar.setRightText("清空记录");
        titleBar.setRightClickListener(new ActionClickListener(1, this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ((HistoryBinding) binding).recyclerView.setLayoutManager(layoutManager);
        // This adapter is built with view type 3 rather than VIEW_TYPE. It is stored in the field
        // before being attached, so loadHistory and setupData reach the same instance the recycler
        // shows.
        TypedItemAdapter itemAdapter = this.adapter = new TypedItemAdapter(3);
        ((HistoryBinding) binding).recyclerView.setAdapter(itemAdapter);
        this.dbHelper = new BrowserDatabase(this, 2);
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_history, null, false);
        int missingId = R.id.recyclerView;
        RecyclerView recyclerView = (RecyclerView) AppUtils.findOptionalView(root, R.id.recyclerView);
        if (recyclerView != null) {
            missingId = R.id.titleBar;
            // The title bar must exist even though only the root and the recycler go into
            // HistoryBinding. missingId names whichever of the two views was absent.
            if (AppUtils.findOptionalView(root, R.id.titleBar) != null) {
                return new HistoryBinding((LinearLayout) root, recyclerView);
            }
        }

        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void loadHistory() {
        SQLiteOpenHelper helper = dbHelper;
        ArrayList<HistoryEntry> entries = new ArrayList<>();
        SQLiteDatabase database = helper.getReadableDatabase();
        // The most recent visits come first. With no rows, the adapter receives an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM history ORDER BY timestamp DESC ", null);
        HistoryEntry entry;
        if (cursor.moveToFirst()) {
            do {
                entry = new HistoryEntry();
                entry.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                // Unlike _id, the url and title columns use getColumnIndex, which returns -1
                // instead of throwing when a column is missing.
                String text = cursor.getString(cursor.getColumnIndex("url"));
                entry.url = text;
                text = cursor.getString(cursor.getColumnIndex("title"));
                entry.title = text;
                cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                byte[] favicon = cursor.getBlob(cursor.getColumnIndex("favicon"));
                // A NULL favicon keeps the entry's default favicon.
                if (favicon != null) {
                    entry.favicon = favicon;
                }
                entries.add(entry);
            } while (cursor.moveToNext());
        }

        // The entries already hold copied values, so closing the cursor and database before
        // setItems leaves the list intact.
        cursor.close();
        database.close();
        adapter.setItems(entries);
    }
}
