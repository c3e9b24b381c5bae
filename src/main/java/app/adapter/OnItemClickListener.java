/*
 * Callback for a tapped row, with its view, item and position.
 */
package app.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, Object item, int position);
}
