/*
 * Immutable import result holding a book id and a series id; two values are equal exactly when
 * both ids match.
 */
package app.importer;

public final class AssignedSeries extends ImportResult {
    public final long bookId;
    public final long seriesId;

    public AssignedSeries(long j, long j2) {
        this.bookId = j;
        this.seriesId = j2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AssignedSeries)) {
            return false;
        }
        AssignedSeries assignedSeries = (AssignedSeries) obj;
        if (this.bookId != assignedSeries.bookId) {
            return false;
        }
        return this.seriesId == assignedSeries.seriesId;
    }

    @Override
    public final int hashCode() {
        // Computes 31 × hash(bookId) + hash(seriesId). For bookId 1 and seriesId 2 this is 31 + 2
        // = 33, the same number CreatedSeries gives for those ids.
        return Long.hashCode(this.seriesId) + (Long.hashCode(this.bookId) * 31);
    }

    @Override
    public final String toString() {
        return "Assigned(bookId=" + this.bookId + ", seriesId=" + this.seriesId + ")";
    }
}
