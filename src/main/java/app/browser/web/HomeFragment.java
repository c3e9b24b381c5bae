/*
 * Shows the saved home bookmarks in a four-column grid below a search box and a scan button.
 * onCreateView inflates the layout and builds a HomeBinding by hand. onViewCreated then creates
 * the database helper, sets up the grid adapter, wires the two buttons and the bookmark listeners,
 * and finally calls loadBookmarks. loadBookmarks reads the homebookmark table ordered by
 * sort_order and passes the records to the adapter, so it needs both dbHelper and bookmarkAdapter
 * to be set first.
 */
package app.browser.web;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.view.IconFontTextView;

import java.util.ArrayList;

import app.adapter.GridAdapter;
import app.browser.BrowserDatabase;
import app.browser.listeners.ActionClickListener;
import app.ui.common.ClickHandler;
import databinding.HomeBinding;
import model.BookmarkRecord;
import util.AppUtils;

public class HomeFragment
        extends Fragment {

    public static final int POSITION_HOME = 0;

    public BrowserDatabase dbHelper;

    public HomeBinding binding;

    public GridAdapter bookmarkAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home , container , false);
        // Each required view is looked up in turn, and id is set to the first one that is missing
        // so the exception names it. For example, if recyclerView and scanBtn are found but
        // search_box is not, id becomes id3 and the message names search_box.
        int id = R.id.recyclerView;
        RecyclerView recyclerView = (RecyclerView) AppUtils.findView(view , id);
        if (recyclerView != null) {
            int id2 = R.id.scanBtn;
            IconFontTextView scanBtn = (IconFontTextView) AppUtils.findView(view , id2);
            if (scanBtn != null) {
                int id3 = R.id.search_box;
                LinearLayout searchBox = (LinearLayout) AppUtils.findView(view , id3);
                if (searchBox != null) {
                    // The inflated root is cast to LinearLayout, so fragment_home must have a
                    // LinearLayout as its root.
                    LinearLayout root = (LinearLayout) view;
                    binding = new HomeBinding(root , recyclerView , scanBtn , searchBox);
                    return root;
                } else {
                    id = id3;
                }
            } else {
                id = id2;
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view , Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // A new helper is created every time the view is created; loadBookmarks below reads
        // through it.
        dbHelper = new BrowserDatabase(activity , 3);
        getContext();

        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        binding.recyclerView.setLayoutManager(layoutManager);

        bookmarkAdapter = new GridAdapter();
        binding.recyclerView.setAdapter(bookmarkAdapter);

        binding.searchBox.setOnClickListener(new ClickHandler(2 , this));
        binding.scanBtn.setOnClickListener(new ActionClickListener(3 , this));

        // Click and long click get separate BookmarkItemListener instances, but both hold this
        // fragment, so either path reaches the same activity and context.
        bookmarkAdapter.itemClickListener = new BookmarkItemListener(this);
        bookmarkAdapter.itemLongClickListener = new BookmarkItemListener(this);

        loadBookmarks();
    }

    public final void loadBookmarks() {
        SQLiteOpenHelper helper = dbHelper;
        ArrayList<BookmarkRecord> list = new ArrayList<BookmarkRecord>();
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM homebookmark ORDER BY sort_order ASC" , null);
        // moveToFirst returns false for an empty table, so the loop is skipped and the adapter
        // receives an empty list.
        if (cursor.moveToFirst()) {
            do {
                BookmarkRecord record = new BookmarkRecord();
                record.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                record.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                record.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                // Unlike the other columns, favicon is looked up with getColumnIndex, and a null
                // blob leaves record.favicon at whatever BookmarkRecord starts with.
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("favicon"));
                if (blob != null) {
                    record.favicon = blob;
                }
                list.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        readableDatabase.close();
        // The list is passed to the adapter in one call, after the cursor and database are closed.
        bookmarkAdapter.setItems(list);
    }
}
