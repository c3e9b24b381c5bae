package model;

/**
 * A search engine: its logo, its name and the URL the query is appended to. It is shown in the
 * engine grid as an IconMenuItem; iconRes is the same value as icon.
 */
public class SearchEngine extends IconMenuItem {
    public final int iconRes;
    public final String urlPrefix;

    public SearchEngine(int iconRes, String name, String urlPrefix) {
        super(iconRes, name);
        this.iconRes = iconRes;
        this.urlPrefix = urlPrefix;
    }
}
