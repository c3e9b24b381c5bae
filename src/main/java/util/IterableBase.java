package util;

/**
 * Adds no members; ListUtils reaches t2.b_2 through this class.
 */
public abstract class IterableBase extends t2.b_2 {
}
