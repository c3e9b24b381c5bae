package typeface;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.LruCache;

import app.browser.TaggedWrapper;
import helper.AssertHelper;

/**
 * The shared state of the merged TypefaceCompat copy: the loader that makes typefaces from font
 * resources (app.browser.TaggedWrapper type 9) and the cache of what it made, keyed by
 * createCacheKey.
 */
public final class TypefaceLoader {
    public static final TaggedWrapper impl = new TaggedWrapper(new AssertHelper());
    public static final LruCache<String, Typeface> cache = new LruCache<>(16);

    private TypefaceLoader() {
    }

    /**
     * "package-path-cookie-id-style", e.g. "com.example-res/font/a.ttf-0-2131230720-1".
     */
    public static String createCacheKey(Resources resources, int id, String path, int cookie, int style) {
        return resources.getResourcePackageName(id) + '-' + path + '-' + cookie + '-' + id + '-' + style;
    }
}
