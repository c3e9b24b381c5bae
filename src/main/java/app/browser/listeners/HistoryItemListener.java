/*
 * Handles taps and long presses on browsing history rows. A long press shows the history item
 * menu, handled by BookmarkMenuListener in mode 2. A tap returns the entry's URL to the calling
 * screen with operation "openWeb" and closes the history screen. MainResultListener reads that
 * operation and opens the URL in the current tab.
 */
package app.browser.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.HistoryActivity;

import app.adapter.OnItemClickListener;
import app.adapter.OnItemLongClickListener;
import model.HistoryEntry;

public final class HistoryItemListener implements OnItemClickListener, OnItemLongClickListener {
    private final HistoryActivity activity;

    public HistoryItemListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemLongClick(View v, Object data) {
        HistoryEntry item = (HistoryEntry) data;
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.history_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new BookmarkMenuListener(activity, 2, item));
        popupMenu.show();
    }

    @Override
    public final void onItemClick(View v, Object item, int position) {
        HistoryEntry entry = (HistoryEntry) item;
        // The "operation" and "url" extras must match the keys MainResultListener reads, or the
        // result is ignored.
        Intent result = new Intent();
        result.putExtra("operation", "openWeb");
        result.putExtra("url", entry.url);
        this.activity.setResult(Activity.RESULT_OK, result);
        this.activity.finish();
    }
}
