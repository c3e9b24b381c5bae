package widget;

import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A toolbar's item click listener: the menu providers of the toolbar's menu host get a selected
 * item first, in order, until one handles it.
 */
public final class ToolbarItemClickListener implements MenuItemClickListener {
    public final ToolbarState toolbar;

    public ToolbarItemClickListener(ToolbarState toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        for (MenuProvider provider : toolbar.menuHost.providers) {
            if (provider.onMenuItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    /** The toolbar side: its menu host. */
    public static final class ToolbarState {
        public final MenuHostState menuHost = new MenuHostState();
    }

    /** A menu host: the menu providers added to it. */
    public static final class MenuHostState {
        public final CopyOnWriteArrayList<MenuProvider> providers = new CopyOnWriteArrayList<>();
    }
}
