/*
 * Value object holding an id, an index array and two points at (min, score) and (max, score);
 * equality and hashing use the id alone.
 */
package app.histogram;

import com.google.zxing.ResultPoint;

public final class Bucket {
    public final int id;
    public final int[] indices;
    public final ResultPoint[] ranges;

    public Bucket(int id, int min, int max, int score, int[] indices) {
        this.id = id;
        this.indices = indices;
        this.ranges = new ResultPoint[]{
                new ResultPoint(min, (float) score),
                new ResultPoint(max, (float) score)
        };
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Bucket)) return false;
        return this.id == ((Bucket) obj).id;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }
}
