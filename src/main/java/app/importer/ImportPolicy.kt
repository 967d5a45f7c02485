package app.importer

/**
 * Decides whether a file-drop goes through the normal import path or the Megabulk pipeline.
 */
class ImportPolicy(val store: ImportPolicyStore) {

    /** Current saved threshold (files above which MegaBulk is used), default 3. */
    fun getThreshold(): Int = store.prefs.getInt("megabulk_threshold", -1)
        .takeIf { it >= 0 } ?: 3

    /** Decides which pipeline a drop of [count] files should use. */
    fun policyFor(count: Int): MegaBulkDecision {
        // A saved negative value falls back to 3.
        val threshold = getThreshold()
        // Saved chunk size for megabulk processing, default 15, clamped to 10–50.
        val chunk = (store.prefs.getInt("megabulk_chunk", -1)
            .takeIf { it >= 0 } ?: 15).coerceIn(10, 50)
        // The comparison is strict: with threshold 3, a drop of 3 files stays NORMAL and 4 goes to
        // MEGABULK.
        val mode = if (count > threshold) ImportMode.MEGABULK else ImportMode.NORMAL
        // NORMAL drops never skip or defer indexing, whatever the saved flag says.
        val skipIndexing = mode == ImportMode.MEGABULK &&
            store.prefs.getBoolean("megabulk_skip_indexing", true)
        // mode, chunk size, skip indexing, auto-linking (on for MegaBulk)
        return MegaBulkDecision(
            mode,
            chunk,
            skipIndexing,
            mode == ImportMode.MEGABULK,
        )
    }

    companion object
}
