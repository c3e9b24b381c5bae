package menu;

import android.view.MenuItem;

/**
 * A menu item that may open a submenu (hasSubMenu()).
 */
public interface ExpandableMenuItem extends MenuItem {
}
