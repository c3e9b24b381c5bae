/*
 * Gives a key dispatcher the dialog window's superDispatchKeyEvent, the window's default dispatch
 * to its views.
 */
package app.ui.common;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.KeyEventDispatcher;

public final class KeyEventListener implements KeyEventDispatcher.Component {
    public final AppCompatDialog dialog;
    public KeyEventListener(AppCompatDialog dialog) { this.dialog = dialog; }
    @Override public final boolean superDispatchKeyEvent(KeyEvent event) { return dialog.getWindow().superDispatchKeyEvent(event); }
}
