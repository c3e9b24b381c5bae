package content;

/**
 * The flag bits of wrapped content (ContentInfo.FLAG_*), as app.browser.TaggedWrapper type 11 reports them.
 */
public interface DataMask {
    int getFlags();
}
