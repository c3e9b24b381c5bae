package androidx.fragment.app;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the fragment library's internal operation record (not public API) that the
 * first commit's app.ui.common.ReceiverBinding copy names: the fragment, its final visibility
 * state and the signals still holding it; complete() empties nothing and marks it done.
 */
public final class h1_2 {
    public Fragment c;
    public int a;
    public final Set e = new HashSet();
    public boolean done;

    public void b() {
        done = true;
    }
}
