package app.ui.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GridAdapter;
import app.ui.sort.HomeSortListener;

/**
 * ItemTouchHelper callback of the home-bookmark sort dialog. Rows move in any direction while
 * dragged (no swipe). The drag is started by GridAdapter's DragLongClickListener, not by the
 * helper's own long press. When a dragged row is dropped, sortListener saves the new order.
 */
public final class DragCallbackBuilder extends ItemTouchHelper.Callback {
    public final GridAdapter adapter;
    public HomeSortListener sortListener;

    public DragCallbackBuilder(GridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // The item is taken out and put back at the target position, which is what notifyItemMoved
        // tells the grid.
        adapter.items.add(to, adapter.items.remove(from));
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // No swipe directions are enabled, so this is never called.
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs when the dragged row is dropped.
        sortListener.saveOrder();
    }
}
