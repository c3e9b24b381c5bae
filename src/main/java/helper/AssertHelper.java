package helper;

/**
 * Null checks of the merged library copies in app.browser.TaggedWrapper; an instance also selects
 * TaggedWrapper's typeface-loader constructor (type 9).
 */
public final class AssertHelper {
    public AssertHelper() {
    }

    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
