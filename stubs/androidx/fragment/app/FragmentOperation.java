package androidx.fragment.app;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the fragment library's internal operation record (not public API) that
 * app.ui.common.ReceiverBinding names: the fragment, its final visibility state and the signals
 * still holding it; complete(), called when the last signal lets go, does nothing here.
 */
public final class FragmentOperation {
    public Fragment fragment;
    public int finalState;
    public final Set specialEffectsSignals = new HashSet();

    public void complete() {
    }
}
