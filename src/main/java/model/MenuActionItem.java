package model;

/**
 * One cell of the main / "more" menu grid. iconText is the string resource of an icon-font glyph
 * (R.string.*_icon), actionId the fixed code the MenuActionListener switches on, selected paints
 * the cell as switched on.
 */
public class MenuActionItem {
    public final String title;
    public final int iconText;
    public final int actionId;
    public final boolean selected;

    public MenuActionItem(String title, int iconText, int actionId, boolean selected) {
        this.title = title;
        this.iconText = iconText;
        this.actionId = actionId;
        this.selected = selected;
    }
}
