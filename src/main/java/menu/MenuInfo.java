package menu;

/**
 * One menu shown by a cascading popup.
 */
public final class MenuInfo {
    public final MenuModel menu;

    public MenuInfo(MenuModel menu) {
        this.menu = menu;
    }
}
