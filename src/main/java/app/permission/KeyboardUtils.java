/*
 * Static helpers that hide, show or toggle the soft keyboard through InputMethodManager. Every
 * helper returns without effect when given a null view or activity or when the input service is
 * missing. toggleKeyboardIfHidden guesses whether the keyboard is up from window geometry and
 * toggles it only when it looks hidden.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

/**
 * 键盘状态工具类
 */
public abstract class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {
  public static final int NO_FLAGS;
  
  static {
    NO_FLAGS = 0;
    new HashMap<>();
  }
  
  /**
   * Uses the field's own window token, then clears focus so the field stops holding the cursor
   * once the keyboard is gone.
   */
  public static void hideKeyboard(EditText editText) {
    if (editText == null)
      return; 
    InputMethodManager inputMethodManager = (InputMethodManager)editText.getContext().getSystemService("input_method");
    if (inputMethodManager == null)
      return; 
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    editText.clearFocus();
  }
  
  /**
   * Shows the keyboard for the view that has focus in the activity (the search input once it was
   * focused); with no focused view the keyboard is toggled on like toggleKeyboardIfHidden does.
   */
  public static void showKeyboard(Activity activity) {
    if (activity == null)
      return; 
    InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService("input_method");
    if (inputMethodManager == null)
      return; 
    View focused = activity.getWindow().getCurrentFocus();
    if (focused != null) {
      inputMethodManager.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
    } else {
      inputMethodManager.toggleSoftInput(2, 0);
    } 
  }
  
  public static void toggleKeyboardIfHidden(FragmentActivity activity) {
    if (activity == null)
      return; 
    boolean keyboardShown = false;
    if (activity != null) {
      Window window = activity.getWindow();
      View decorView;
      if (window != null && window.getDecorView() instanceof ViewGroup) {
        decorView = (ViewGroup)window.getDecorView();
      } else {
        decorView = null;
      } 
      if (decorView != null) {
        // The part of the decor view below the visible frame is what the keyboard or navigation
        // bar covers, e.g. height 2400 and visible bottom 1500 give 900.
        int height = decorView.getHeight();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int coveredHeight = height - rect.bottom;
        Context context = decorView.getContext();
        WindowManager windowManager = (context instanceof Activity) ? ((Activity)context).getWindowManager() : (WindowManager)context.getSystemService("window");
        int navigationBarHeight;
        if (windowManager == null) {
          navigationBarHeight = 0;
        } else {
          Display display = windowManager.getDefaultDisplay();
          DisplayMetrics displayMetrics = new DisplayMetrics();
          display.getRealMetrics(displayMetrics);
          int realHeight = displayMetrics.heightPixels;
          int realWidth = displayMetrics.widthPixels;
          displayMetrics = new DisplayMetrics();
          display.getMetrics(displayMetrics);
          int usableHeight = displayMetrics.heightPixels;
          int usableWidth = displayMetrics.widthPixels;
          // The nav bar height is the real screen size minus the usable size, e.g. 2400 minus 2280
          // gives 120; if the height difference is zero or less, as with a side bar in landscape,
          // the width difference is used, never below 0.
          navigationBarHeight = realHeight - usableHeight;
          if (navigationBarHeight <= 0)
            navigationBarHeight = Math.max(realWidth - usableWidth, 0); 
        } 
        // With the numbers above, 900 minus 120 is 780, so the keyboard counts as shown and no
        // toggle happens.
        keyboardShown = coveredHeight - navigationBarHeight > 0;
      } 
    } 
    // Toggling only when judged hidden keeps a repeated call from closing a keyboard that is
    // already open.
    if (!keyboardShown) {
      InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService("input_method");
      if (inputMethodManager != null)
        inputMethodManager.toggleSoftInput(2, 0); 
    } 
  }
}
