package errors;

/**
 * Checked exception with no fields or message; callers tell it apart by type alone.
 */
public final class ReadException extends Exception {
}
