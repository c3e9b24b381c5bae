package app.ui.common;

import android.content.Context;
import android.view.KeyEvent;

/**
 * The window owner that DecorFrameLayout and ReceiverBinding talk to.
 */
public abstract class WindowDelegate {
    public Context context;

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract Object getPanel(int featureId);

    public abstract void closePanel(Object panel, boolean doCallback);
}
