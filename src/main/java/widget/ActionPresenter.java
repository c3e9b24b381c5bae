package widget;

import menu.MenuModel;
import menu.PresenterCallback;

/**
 * An action-menu presenter: the menu it presents and the callback told about closes and submenus.
 */
public class ActionPresenter {
    public MenuModel menu;
    public PresenterCallback callback;
}
