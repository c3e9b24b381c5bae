/*
 * A content frame that offers key events to the WindowDelegate before normal dispatch. A
 * touch-down more than 5 pixels outside its bounds closes the delegate's panel 0.
 */
package app.ui.common;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;

public final class DecorFrameLayout extends ContentFrameLayout {
    public final WindowDelegate delegate;

    public DecorFrameLayout(WindowDelegate delegate, ContextThemeWrapper context) { super(context, null); this.delegate = delegate; }

    /**
     * Default dispatch runs only when the delegate does not consume the key.
     */
    @Override public final boolean dispatchKeyEvent(KeyEvent event) { return delegate.dispatchKeyEvent(event) || super.dispatchKeyEvent(event); }

    @Override public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX(); int y = (int) ev.getY();
            // Example with width 300: a touch-down at x = -6 or x = 306 closes the panel, while x
            // = -5 or x = 305 does not. Returning true claims the gesture, so children never see
            // it.
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) { delegate.closePanel(delegate.getPanel(0), true); return true; }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The resource id is resolved through AppCompatResources rather than the framework lookup.
     */
    @Override public final void setBackgroundResource(int resid) { setBackgroundDrawable(AppCompatResources.getDrawable(getContext(), resid));
    }
}
