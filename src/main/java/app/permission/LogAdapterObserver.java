/*
 * Logs three adapter notifications (full change, moved range, removed range) at error level under
 * the tag "a"; the other AdapterDataObserver callbacks keep their empty default behavior.
 */
package app.permission;

import android.util.Log;

import util.AppUtils;

import androidx.recyclerview.widget.RecyclerView;

public final class LogAdapterObserver extends RecyclerView.AdapterDataObserver {
  @Override
  public final void onChanged() {
    int i = AppUtils.logLevel;
    Log.e("a", "onChanged");
  }
  
  @Override
  public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    int i = AppUtils.logLevel;
    Log.e("a", "onItemRangeMoved:" + fromPosition + " -> " + toPosition);
  }
  
  @Override
  public final void onItemRangeRemoved(int positionStart, int itemCount) {
    int i = AppUtils.logLevel;
    Log.e("a", "onItemRangeRemoved:" + positionStart);
  }
}
