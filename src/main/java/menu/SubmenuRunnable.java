package menu;

import app.browser.TaggedWrapper;

/**
 * Posted when the pointer rests on an item of a cascading menu: closes the menu shown after the
 * hovered one (nextInfo) and opens the item's submenu. owner is the hover listener, a
 * TaggedWrapper over the CascadingMenu.
 */
public final class SubmenuRunnable implements Runnable {
    public final TaggedWrapper owner;
    public final MenuInfo nextInfo;
    public final ExpandableMenuItem item;
    public final MenuModel menu;
    public final int kind;

    public SubmenuRunnable(TaggedWrapper owner, MenuInfo nextInfo, ExpandableMenuItem item, MenuModel menu, int kind) {
        this.owner = owner;
        this.nextInfo = nextInfo;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (nextInfo != null) {
            CascadingMenu cascadingMenu = (CascadingMenu) owner.target;
            cascadingMenu.shouldCloseImmediately = true;
            nextInfo.menu.close(false);
            cascadingMenu.shouldCloseImmediately = false;
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            // 4: keep the menu open while the submenu opens.
            menu.performItemAction(item, 4);
        }
    }
}
