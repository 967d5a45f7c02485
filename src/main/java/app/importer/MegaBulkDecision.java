/*
 * Immutable settings bundle: an import mode, a chunk size, and two flags, one for skipping
 * indexing and one for enabling auto-linking. equals compares all four fields and checks mode by
 * identity.
 */
package app.importer;

public final class MegaBulkDecision {
    public final ImportMode mode;
    public final int chunkSize;
    public final boolean skipIndexing;
    public final boolean autoLinkingEnabled;

    public MegaBulkDecision(ImportMode importMode, int i, boolean z, boolean z2) {
        this.mode = importMode;
        this.chunkSize = i;
        this.skipIndexing = z;
        this.autoLinkingEnabled = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MegaBulkDecision)) {
            return false;
        }
        MegaBulkDecision megaBulkDecision = (MegaBulkDecision) obj;
        if (this.mode != megaBulkDecision.mode) {
            return false;
        }
        if (this.chunkSize != megaBulkDecision.chunkSize) {
            return false;
        }
        if (this.skipIndexing != megaBulkDecision.skipIndexing) {
            return false;
        }
        return this.autoLinkingEnabled == megaBulkDecision.autoLinkingEnabled;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 at each step: ((mode·31 +
        // chunkSize)·31 + hash(skipIndexing))·31 + hash(autoLinkingEnabled). mode must be
        // non-null; Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.hashCode(this.autoLinkingEnabled) + ((((this.chunkSize + (this.mode.hashCode() * 31)) * 31) + Boolean.hashCode(this.skipIndexing)) * 31);
    }

    @Override
    public final String toString() {
        return "MegaBulkDecision(mode=" + this.mode + ", chunkSize=" + this.chunkSize + ", skipIndexing=" + this.skipIndexing + ", autoLinkingEnabled=" + this.autoLinkingEnabled + ")";
    }
}
