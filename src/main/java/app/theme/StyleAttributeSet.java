package app.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * The textColor / background references one style defines, by attribute name. ThemedViewFactory
 * caches one per style id.
 */
public final class StyleAttributeSet {
    public final Map<String, ThemeAttribute> attributes = new HashMap<>();
}
