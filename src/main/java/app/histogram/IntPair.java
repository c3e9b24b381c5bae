/*
 * Immutable pair of ints compared by value.
 */
package app.histogram;

public class IntPair {
    // 两个整数字段
    public final int first;
    public final int second;

    // 构造函数
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    // 重写equals方法，确保两个IntPair对象在字段值相等时被认为是相等的
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntPair)) return false;
        IntPair other = (IntPair) o;
        return this.first == other.first && this.second == other.second;
    }

    // 重写hashCode方法，保证相等的IntPair对象有相同的哈希码
    @Override
    public final int hashCode() {
        // XOR keeps equal pairs hashing alike, but (1,2) and (2,1) both give 3, and any pair with
        // equal fields gives 0.
        return first ^ second;
    }

    @Override
    public final String toString() {
        // For example (5, 7) prints as "5(7)".
        return this.first + "(" + this.second + ")";
    }
}
