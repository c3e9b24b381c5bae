package app.cache;

import java.util.ArrayList;

public final class ItemList {
    public final ArrayList items;

    public final int priority;

    /** Always false for lists made by the constructor */
    public final boolean locked;

    /**
     * Creates a list holding a copy of the given items.
     *
     * @param items items to copy
     * @param priority priority value stored with the items
     */
    public ItemList(final ArrayList items, final int priority) {
        this.items = new ArrayList(items);
        this.priority = priority;
        this.locked = false;
    }

    /** @inheritDoc */
    @Override public boolean equals(final Object obj) {
        if (!(obj instanceof ItemList)) { return false; }
        final ItemList other = (ItemList) obj;
        return items.equals(other.items) && locked == other.locked;
    }

    /** @inheritDoc */
    @Override public int hashCode() {
        return items.hashCode() ^ Boolean.valueOf(locked).hashCode();
    }

    /** @inheritDoc */
    @Override public String toString() {
        return "{ " + items + " }";
    }
}
