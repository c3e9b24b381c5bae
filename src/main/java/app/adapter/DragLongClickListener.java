package app.adapter;

import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;

import inputcontent.ImeContentHandler;
import recycler.ItemDragHelper;
import viewsupport.ViewLayoutSupport;

/**
 * A long press starts dragging this row through the adapter's drag helper. The drag helper's
 * checks are repeated inline.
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
        ItemViewHolder holder = this.holder;
        int position = holder.getAdapterPosition();
        ImeContentHandler contentHandler = adapter.dragHelper;
        adapter.getItem(position);
        ItemDragHelper dragHelper = (ItemDragHelper) contentHandler.touchHelper;

        // 按布局方向把相对方向标志转换为绝对方向标志
        int movementFlags = dragHelper.callback.getMovementFlags(dragHelper.recyclerView);
        int layoutDirection = ViewLayoutSupport.getLayoutDirection(dragHelper.recyclerView);
        int relativeFlags = movementFlags & 0x303030;
        if (relativeFlags != 0) {
            int flags2 = movementFlags & ~relativeFlags;
            if (layoutDirection == 0) {
                movementFlags = flags2 | (relativeFlags >> 2);
            } else {
                int shifted = relativeFlags >> 1;
                movementFlags = flags2 | (~0x303030 & shifted) | ((shifted & 0x303030) >> 2);
            }
        }
        // Bits 16–23 hold the drag directions. With none set, no drag starts, but the press is
        // still consumed.
        if ((movementFlags & 0xff0000) == 0) {
            Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
            return true;
        }

        View itemView = holder.itemView;
        if (itemView.getParent() == dragHelper.recyclerView) {
            // The tracker and offsets are reset before select so values from an earlier gesture do
            // not carry over.
            if (dragHelper.velocityTracker != null) {
                dragHelper.velocityTracker.recycle();
            }
            dragHelper.velocityTracker = VelocityTracker.obtain();
            dragHelper.dy = 0f;
            dragHelper.dx = 0f;
            dragHelper.select(holder, 2);
        } else {
            Log.e(
                "ItemTouchHelper",
                "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper."
            );
        }
        // Always returns true, so the long press never falls through to other handlers, even when
        // the drag is refused.
        return true;
    }
}
