package androidx.fragment.app;

/**
 * Stand-in for the core library's private style extractor of TypefaceCompatBaseImpl (not public
 * API), as app.browser.TaggedWrapper's selectBestMatch names it: kind tells what the
 * candidates are, 0 FontFileInfo (font provider results), any other value FontFileEntry (font
 * resource entries).
 */
public final class StyleExtractor {
    public final int kind;

    public StyleExtractor(int kind) {
        this.kind = kind;
    }
}
