/*
 * Immutable record of one themable attribute: its name, the resource ID reloaded on a mode switch,
 * and that resource's entry and type names.
 */
package app.theme;

public final class ThemeAttribute {
    public final String name;
    public final int resourceId;
    public final String entryName;
    public final String typeName;

    public ThemeAttribute(String name, int resourceId, String entryName, String typeName) {
        this.name = name;
        this.resourceId = resourceId;
        this.entryName = entryName;
        this.typeName = typeName;
    }
}
