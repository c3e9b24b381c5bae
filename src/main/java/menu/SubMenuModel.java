package menu;

import android.content.Context;
import android.view.MenuItem;

/**
 * A submenu: a menu opened from item of its parent menu.
 */
public class SubMenuModel extends MenuModel {
    public final MenuItem item;

    public SubMenuModel(Context context, MenuItem item) {
        super(context);
        this.item = item;
    }
}
