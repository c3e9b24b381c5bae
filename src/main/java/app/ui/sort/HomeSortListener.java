package app.ui.sort;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.adapter.GridAdapter;
import app.adapter.OnItemClickListener;
import app.browser.web.EngineSelectHandler;
import app.browser.web.HomeFragment;
import model.BookmarkRecord;

/**
 * One class for two callbacks; kind decides the types of owner and payload.
 * Kind 6: owner HomeFragment, payload the sort dialog's GridAdapter. saveOrder writes the adapter's
 * order into homebookmark.sort_order and reloads the home grid (DragCallbackBuilder calls it on drop).
 * Kind 7: owner EngineSelectHandler, payload the engine dialog. A tapped engine goes to the handler
 * and the dialog closes.
 */
public final class HomeSortListener implements OnItemClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public HomeSortListener(HomeFragment fragment, GridAdapter adapter, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.payload = adapter;
    }

    public HomeSortListener(EngineSelectHandler handler, int kind, Dialog dialog) {
        this.kind = kind;
        this.owner = handler;
        this.payload = dialog;
    }

    /**
     * Position i in the dialog's grid becomes sort_order i of that row, so loadBookmarks (ORDER BY
     * sort_order) shows the dragged order.
     */
    public void saveOrder() {
        HomeFragment fragment = (HomeFragment) owner;
        GridAdapter adapter = (GridAdapter) payload;
        SQLiteDatabase db = fragment.dbHelper.getWritableDatabase();
        for (int i = 0; i < adapter.items.size(); i++) {
            BookmarkRecord record = (BookmarkRecord) adapter.items.get(i);
            ContentValues values = new ContentValues();
            values.put("sort_order", i);
            db.update("homebookmark", values, "_id = ?", new String[]{String.valueOf(record.id)});
        }
        db.close();
        fragment.loadBookmarks();
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        ((EngineSelectHandler) owner).onItemClick(view, item, position);
        ((Dialog) payload).dismiss();
    }
}
