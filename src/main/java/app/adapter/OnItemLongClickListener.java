/*
 * Callback for a long-pressed row, with its view and item.
 */
package app.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, Object item);
}
