package widget;

import android.content.Context;
import android.util.AttributeSet;

import menu.MenuCallback;

/**
 * appcompat's ActionMenuView with the two listeners that the merged menu callback copy in
 * app.browser.TaggedWrapper reads (in the library they are package-private): the menu callback
 * and the item click listener.
 */
public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {
    public MenuCallback mMenuBuilderCallback;
    public MenuItemClickListener mOnMenuItemClickListener;

    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
