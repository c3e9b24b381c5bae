/*
 * Handles taps and long presses on items in the bookmark list of BookmarksActivity. A tap returns
 * the bookmark's URL to the calling screen with operation "openWeb" and closes the list. A long
 * press shows a popup menu whose choices BookmarkMenuListener handles under kind 0, with the same
 * bookmark as its data.
 */
package app.browser.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.BookmarksActivity;

import app.adapter.OnItemClickListener;
import app.adapter.OnItemLongClickListener;
import model.BookmarkRecord;

public final class BookmarkItemListener implements OnItemClickListener, OnItemLongClickListener {
    public final BookmarksActivity activity;

    public BookmarkItemListener(BookmarksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemLongClick(View view, Object item) {
        BookmarkRecord bookmark = (BookmarkRecord) item;
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.bookmark_item_menu, popupMenu.getMenu());
        // Kind 0 tells BookmarkMenuListener to treat the activity as a BookmarksActivity and the
        // data as a BookmarkRecord.
        popupMenu.setOnMenuItemClickListener(new BookmarkMenuListener(activity, 0, bookmark));
        popupMenu.show();
    }

    @Override
    public final void onItemClick(View view, Object item, int position) {
        BookmarkRecord bookmark = (BookmarkRecord) item;
        Intent intent = new Intent();
        intent.putExtra("operation", "openWeb");
        intent.putExtra("url", bookmark.url);
        // The screen that started BookmarksActivity for a result reads the operation and url
        // extras once finish() returns control to it.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
