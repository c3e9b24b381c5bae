package menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A menu as the merged appcompat menu copies in app.browser.TaggedWrapper see it (appcompat's MenuBuilder).
 */
public class MenuModel extends MenuBuilder {
    public MenuModel(Context context) {
        super(context);
    }
}
