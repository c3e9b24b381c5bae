/*
 * Final class with no fields or methods, so its instances differ only by identity.
 */
package keys;

public final class ReceiverKey {
}
