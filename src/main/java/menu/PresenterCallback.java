package menu;

/**
 * Told when a presented menu closes and when a submenu opens (true when the callback handled it).
 */
public interface PresenterCallback {
    void onMenuClosed(MenuModel menu, boolean allMenusAreClosing);

    boolean onSubmenuOpened(MenuModel menu);
}
