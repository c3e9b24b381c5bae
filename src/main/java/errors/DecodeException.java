package errors;

/**
 * Checked exception with no fields or message; only its type carries meaning.
 */
public final class DecodeException extends Exception {
}
