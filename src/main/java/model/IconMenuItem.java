package model;

/**
 * A grid cell with an image resource and a name.
 */
public class IconMenuItem {
    public final int icon;
    public final String name;

    public IconMenuItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
