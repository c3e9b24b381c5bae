package app.permission;

import android.util.Log;

import util.AppUtils;

import k0.q0_2;

/**
 * Logs adapter changes at error level under tag "a". A removal logs only the start position, not
 * itemCount.
 */
public final class LogAdapterObserver extends q0_2 {
  @Override
  public final void a() {
    int i = AppUtils.logLevel;
    Log.e("a", "onChanged");
  }
  
  @Override
  public final void d(int fromPosition, int toPosition) {
    int i = AppUtils.logLevel;
    Log.e("a", "onItemRangeMoved:" + fromPosition + " -> " + toPosition);
  }
  
  @Override
  public final void e(int positionStart, int itemCount) {
    int i = AppUtils.logLevel;
    Log.e("a", "onItemRangeRemoved:" + positionStart);
  }
}
