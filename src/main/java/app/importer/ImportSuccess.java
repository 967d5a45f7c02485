/*
 * Immutable progress value recording an import mode and a total count, compared field by field.
 */
package app.importer;

public final class ImportSuccess extends ImportProgress {
    public final ImportMode mode;
    public final int total;

    public ImportSuccess(ImportMode importMode, int i) {
        this.mode = importMode;
        this.total = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImportSuccess)) {
            return false;
        }
        ImportSuccess importSuccess = (ImportSuccess) obj;
        // Compares mode by identity with != rather than with equals.
        if (this.mode != importSuccess.mode) {
            return false;
        }
        return this.total == importSuccess.total;
    }

    @Override
    public final int hashCode() {
        // mode must be non-null or this throws. The result is 31 × mode hash + total.
        return Integer.hashCode(this.total) + (this.mode.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Success(mode=" + this.mode + ", total=" + this.total + ")";
    }
}
