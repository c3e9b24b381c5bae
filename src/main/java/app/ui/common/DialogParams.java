package app.ui.common;

import android.content.DialogInterface;

/**
 * A list dialog's item click settings: the listener, and whether a click leaves the dialog open.
 */
public class DialogParams {
    public DialogInterface.OnClickListener onClickListener;
    public boolean keepOpenOnClick;
}
