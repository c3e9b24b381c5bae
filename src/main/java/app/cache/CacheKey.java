package app.cache;

import app.histogram.Bucket;
import app.histogram.IntPair;

public final class CacheKey {
    public final IntPair first;

    public final IntPair second;

    public final Bucket third;

    /**
     * Creates a key from the given parts.
     *
     * @param first  first part, may be null
     * @param second second part, may be null
     * @param third  third part, may be null
     */
    public CacheKey(final IntPair first, final IntPair second, final Bucket third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** @inheritDoc */
    @Override public boolean equals(final Object obj) {
        if (!(obj instanceof CacheKey)) { return false; }
        final CacheKey other = (CacheKey) obj;
        return (first  == null ? other.first  == null : first.equals(other.first))
            && (second == null ? other.second == null : second.equals(other.second))
            && (third  == null ? other.third  == null : third.equals(other.third));

    }

    /** @inheritDoc */
    @Override public int hashCode() {
        return (first  == null ? 0 : first.hashCode())
            ^  (second == null ? 0 : second.hashCode())
            ^ (third == null ? 0 : third.hashCode());
    }

    /** @inheritDoc */
    @Override public String toString() {
        return "[ "
            +       first  + " , "
            +       second + " : "
            + (third == null ? "null" : third.id)
            + " ]";
    }
}
