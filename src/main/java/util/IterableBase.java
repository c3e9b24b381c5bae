package util;

/**
 * Adds no members.
 */
public abstract class IterableBase {
}
