package app.browser;

import androidx.lifecycle.p0_2;
import androidx.lifecycle.y_2;

import java.util.ArrayList;

public final class TabListViewModel extends p0_2 {
    /**
     * Holds the tab list, starting from an empty ArrayList.
     */
    public final y_2 tabs = new y_2(new ArrayList());
}
