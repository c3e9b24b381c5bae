package app.ui.common;

import android.view.KeyEvent;

import viewcompat.KeyEventCallback;

public final class KeyEventListener implements KeyEventCallback {
    public final ThemedDialog dialog;
    public KeyEventListener(ThemedDialog dialog) { this.dialog = dialog; }
    /**
     * Returns true when the dialog consumed the event.
     */
    @Override public final boolean onKeyEvent(KeyEvent event) { return dialog.handleKeyEvent(event); }
}
