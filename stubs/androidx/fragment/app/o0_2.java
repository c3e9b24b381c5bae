package androidx.fragment.app;

/**
 * Stand-in for the core library's private style extractor of TypefaceCompatBaseImpl (not public
 * API), as app.browser.TaggedWrapper's selectBestMatch names it: a tells what the
 * candidates are, 0 FontFileInfo (font provider results), any other value FontFileEntry (font
 * resource entries).
 */
public final class o0_2 {
    public final int a;

    public o0_2(int a) {
        this.a = a;
    }
}
