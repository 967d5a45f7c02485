/*
 * Immutable import result that carries only a book id; equality and hash depend on that id alone.
 */
package app.importer;

public final class UnresolvedBook extends ImportResult {
    public final long bookId;

    public UnresolvedBook(long j) {
        this.bookId = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof UnresolvedBook) && this.bookId == ((UnresolvedBook) obj).bookId;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so id 7 hashes to 7.
        return Long.hashCode(this.bookId);
    }

    @Override
    public final String toString() {
        return "Unresolved(bookId=" + this.bookId + ")";
    }
}
