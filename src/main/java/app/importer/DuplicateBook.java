/*
 * Immutable import result that carries only a book id; equality and hash depend on that id alone.
 */
package app.importer;

public final class DuplicateBook extends ImportResult {
    public final long bookId;

    public DuplicateBook(long j) {
        this.bookId = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof DuplicateBook) && this.bookId == ((DuplicateBook) obj).bookId;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so id 5 hashes to 5.
        return Long.hashCode(this.bookId);
    }

    @Override
    public final String toString() {
        return "Duplicate(bookId=" + this.bookId + ")";
    }
}
