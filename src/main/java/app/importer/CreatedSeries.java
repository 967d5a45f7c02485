/*
 * Immutable import result shaped like AssignedSeries but of a distinct final type, so equals never
 * matches an AssignedSeries with the same ids.
 */
package app.importer;

public final class CreatedSeries extends ImportResult {
    public final long bookId;
    public final long seriesId;

    public CreatedSeries(long j, long j2) {
        this.bookId = j;
        this.seriesId = j2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CreatedSeries)) {
            return false;
        }
        CreatedSeries createdSeries = (CreatedSeries) obj;
        if (this.bookId != createdSeries.bookId) {
            return false;
        }
        return this.seriesId == createdSeries.seriesId;
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-based combination, so bookId 2 with seriesId 0 gives 62. Hash clashes
        // with AssignedSeries are settled by the type check in equals.
        return Long.hashCode(this.seriesId) + (Long.hashCode(this.bookId) * 31);
    }

    @Override
    public final String toString() {
        return "Created(bookId=" + this.bookId + ", seriesId=" + this.seriesId + ")";
    }
}
