package font;

import android.net.Uri;

/**
 * One font file offered by a font provider (the merged TypefaceCompatBaseImpl copy in
 * app.browser.TaggedWrapper picks the best match by weight and slant and opens its uri).
 */
public final class FontFileInfo {
    public final Uri uri;
    public final int weight;
    public final boolean italic;

    public FontFileInfo(Uri uri, int weight, boolean italic) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
    }
}
