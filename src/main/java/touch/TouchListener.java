package touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.browser.web.WebFragment;

/**
 * Touch listener of the page WebView. On each press it moves the 1dp touchAnchor (a direct child
 * of the RelativeLayout webViewContainer, which the WebView fills) to the touch point, so a
 * long-press PopupMenu opens there and HitMenuItemListener reads the point back from the anchor's
 * margins. Returns false, so the WebView still handles the touch.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final WebFragment owner;

    public TouchListener(int kind, WebFragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View anchor = owner.binding.touchAnchor;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchor.getLayoutParams();
            params.leftMargin = (int) event.getX();
            params.topMargin = (int) event.getY();
            anchor.setLayoutParams(params);
        }
        return false;
    }
}
