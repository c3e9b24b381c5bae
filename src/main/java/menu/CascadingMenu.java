package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup that shows a menu and its open submenus side by side: the menus shown, in order, and the
 * handler that opens a hovered submenu after a delay. shouldCloseImmediately is set while a
 * following menu is closed to make room for another one.
 */
public final class CascadingMenu {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<MenuInfo> shownMenus = new ArrayList<>();
    public boolean shouldCloseImmediately;
}
