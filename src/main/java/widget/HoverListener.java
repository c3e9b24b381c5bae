package widget;

import android.view.MenuItem;

import menu.ExpandableMenuItem;
import menu.MenuModel;

/**
 * Told when the pointer enters or leaves an item of a menu.
 */
public interface HoverListener {
    void onHoverEnter(MenuModel menu, ExpandableMenuItem item);

    void onHoverExit(MenuModel menu, MenuItem item);
}
