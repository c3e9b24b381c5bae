/*
 * Binds bookmark records into grid cells. Each cell shows the record's title and a favicon decoded
 * from its stored bytes, or the app logo when none is stored. If a drag helper is set before rows
 * are created, a long press on a row starts a drag instead of the ordinary long-click callback.
 */
package app.adapter;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;

import inputcontent.ImeContentHandler;
import model.BookmarkRecord;

public final class GridAdapter extends ItemListAdapter {
    /**
     * Read only when a row is created, so it must be assigned before the grid creates its rows.
     */
    public ImeContentHandler dragHelper;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var holder = (ItemViewHolder) super.onCreateViewHolder(parent, viewType);
        if (dragHelper != null) {
            var listener = new DragLongClickListener(this, holder);
            // A view holds one long-click listener, so this replaces any item long-click listener
            // that the base class set.
            holder.itemView.setOnLongClickListener(listener);
        }
        return holder;
    }

    @Override
    public final void bindItem(int position, RecyclerView.ViewHolder holder, Object item) {
        var itemViewHolder = (ItemViewHolder) holder;
        var bookmarkRecord = (BookmarkRecord) item;
        itemViewHolder.setText(R.id.name, bookmarkRecord.title);
        if (bookmarkRecord.favicon != null) {
            var favicon = BitmapFactory.decodeByteArray(bookmarkRecord.favicon, 0, bookmarkRecord.favicon.length);
            ((ImageView) itemViewHolder.findViewCached(R.id.favicon)).setImageBitmap(favicon);
        } else {
            var faviconView = itemViewHolder.getViewOrRoot(R.id.favicon);
            if (faviconView instanceof ImageView) {
                ((ImageView) faviconView).setImageResource(R.mipmap.logo);
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.item_grid;
    }
}
