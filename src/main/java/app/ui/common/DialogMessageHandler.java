/*
 * A Handler whose meaning is set by which constructor built it. The dialog constructor sets type 0
 * and binds to the calling thread's looper. It calls button listeners and performs dismiss
 * requests. The preference constructor sets type 2 on a given looper and binds the preference
 * screen to the list when it gets what 1. Neither constructor sets type 1.
 */
package app.ui.common;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceScreen;

import checks.AssertHelper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;

import java.lang.ref.WeakReference;

// 通用消息处理器：通过 type 区分不同用途
public final class DialogMessageHandler extends Handler {
    public final int type;
    public final Object ref;

    public DialogMessageHandler(DialogInterface dialog) {
        super();
        this.type = 0;
        // The dialog is held weakly, so pending messages do not keep it alive. If it has been
        // collected, the listener receives a null dialog.
        this.ref = new WeakReference(dialog);
    }
    public DialogMessageHandler(PreferenceFragmentCompat frag, Looper looper) {
        super(looper);
        this.type = 2;
        this.ref = frag;
    }

    @Override public final void handleMessage(Message msg) {
        switch (type) {
            case 0: {
                int what = msg.what;
                // msg.obj is the listener and msg.what is the button id, both stored by setButton.
                if (what == DialogInterface.BUTTON_NEUTRAL || what == DialogInterface.BUTTON_NEGATIVE || what == DialogInterface.BUTTON_POSITIVE) {
                    ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface) ((WeakReference) ref).get(), msg.what);
                } else if (what == 1) {
                    ((DialogInterface) msg.obj).dismiss();
                }
                return;
            }
            case 1: {
                int what = msg.what;
                if (what == 1) {
                    AssertHelper.fail(ref);
                    throw null;
                } else if (what == 2) {
                    AssertHelper.fail(ref);
                    throw null;
                } else if (what == 3) {
                    AssertHelper.fail(ref);
                    throw null;
                } else {
                    throw new RuntimeException("Unknown message " + msg);
                }
            }
            // Reached by type 2. Only what 1 acts, and a null preference screen leaves the list
            // untouched.
            default: {
                if (msg.what == 1) {
                    PreferenceFragmentCompat frag = (PreferenceFragmentCompat) ref;
                    PreferenceScreen screen = frag.getPreferenceManager().getPreferenceScreen();
                    if (screen != null) {
                        frag.getListView().setAdapter(new PreferenceGroupAdapter(screen));
                        // The screen is told it is attached only after its adapter is on the list.
                        screen.onAttached();
                    }
                }
                return;
            }
        }
    }
}
