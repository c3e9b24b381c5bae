package androidx.fragment.app;

import android.view.View;

/**
 * Stand-in for the fragment library's internal visibility-state helper (not public API) that
 * app.ui.common.ReceiverBinding names: from(view) gives 2 visible, 3 gone, 4 invisible.
 */
public final class OperationState {
    public static int from(View view) {
        if (view.getAlpha() == 0f && view.getVisibility() == View.VISIBLE) return 4;
        switch (view.getVisibility()) {
            case View.VISIBLE: return 2;
            case View.GONE: return 3;
            default: return 4;
        }
    }
}
