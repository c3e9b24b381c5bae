package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import inputcontent.ImeContentHandler;

/**
 * A long press starts dragging this row through the adapter's drag helper, the ItemTouchHelper
 * the sort dialog attached to the grid.
 */
public final class DragLongClickListener implements View.OnLongClickListener {
    public final GridAdapter adapter;
    public final ItemViewHolder holder;

    public DragLongClickListener(GridAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        int position = holder.getAdapterPosition();
        ImeContentHandler contentHandler = adapter.dragHelper;
        adapter.getItem(position);
        ItemTouchHelper dragHelper = (ItemTouchHelper) contentHandler.target;

        // The helper checks that dragging is enabled and that the row is a child of its
        // RecyclerView, and logs when it is not.
        dragHelper.startDrag(holder);
        // Always returns true, so the long press never falls through to other handlers, even when
        // the drag is refused.
        return true;
    }
}
