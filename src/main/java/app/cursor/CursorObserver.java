/*
 * Content observer whose behaviour is chosen by kind. For kind 0, built here with a CursorAdapter,
 * it requeries that adapter's cursor on change; for kind 1 it runs its owner as a Runnable. Other
 * cases fall back to the ContentObserver defaults.
 */
package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

public final class CursorObserver extends ContentObserver {
    public final int kind;
    public final Object owner;

    public CursorObserver(CursorAdapter cursorAdapter) {
        // new Handler() binds to the constructing thread's Looper, so the adapter must be built on
        // a thread that has one, and change callbacks run on that thread.
        super(new Handler());
        this.kind = 0;
        this.owner = cursorAdapter;
    }

    @Override // android.database.ContentObserver
    public final boolean deliverSelfNotifications() {
        switch (this.kind) {
            case 0:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        switch (this.kind) {
            case 0:
                if (((CursorAdapter) this.owner).autoRequery) {
                    CursorAdapter cursorAdapter = (CursorAdapter) this.owner;
                    Cursor cursor = cursorAdapter.cursor;
                    if (cursor == null || cursor.isClosed()) {
                        return;
                    }
                    // The requery result becomes dataValid, so a failed requery makes the adapter
                    // report no rows.
                    cursorAdapter.dataValid = cursorAdapter.cursor.requery();
                    return;
                }
                return;
            default:
                super.onChange(selfChange);
                return;
        }
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange, Uri uri) {
        switch (this.kind) {
            case 1:
                ((Runnable) this.owner).run();
                return;
            // For kind 0, the default two-argument onChange forwards to onChange(boolean), which
            // does the requery above.
            default:
                super.onChange(selfChange, uri);
                return;
        }
    }
}
