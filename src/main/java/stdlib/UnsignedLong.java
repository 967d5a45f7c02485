/*
 * Wraps a long read as an unsigned 64-bit value for ordering and printing; equality and hashing
 * use the raw bits.
 */
package stdlib;


public final class UnsignedLong implements Comparable {
    public final long data;

    public UnsignedLong(long data) {
        this.data = data;
    }

    @Override
    public final int compareTo(Object obj) {
        long other = ((UnsignedLong) obj).data;
        // Flipping the sign bit turns the unsigned comparison into a signed one
        long left = this.data ^ Long.MIN_VALUE;
        long right = other ^ Long.MIN_VALUE;
        // Example: data -1 is 18446744073709551615 unsigned; -1 ^ MIN_VALUE is Long.MAX_VALUE, so
        // it ranks above 1, whose flipped value is MIN_VALUE + 1.
        return left < right ? -1 : left == right ? 0 : 1;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof UnsignedLong) && this.data == ((UnsignedLong) obj).data;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.data);
    }

    @Override
    public final String toString() {
        return Long.toUnsignedString(this.data, 10);
    }
}
