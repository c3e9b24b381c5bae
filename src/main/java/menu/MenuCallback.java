package menu;

import android.view.MenuItem;

/**
 * Told when an item of a menu is selected and when the menu changes mode.
 */
public interface MenuCallback {
    boolean onItemSelected(MenuModel menu, MenuItem item);

    void onModeChanged(MenuModel menu);
}
