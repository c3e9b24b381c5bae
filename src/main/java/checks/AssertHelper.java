/*
 * Throws IllegalStateException carrying value's string form, "null" for null.
 */
package checks;

public final class AssertHelper {
    public static void fail(Object value) {
        throw new IllegalStateException(String.valueOf(value));
    }
}
