package app.importer

/**
 * How one import runs: its mode, whether it was forced past a duplicate, whether a duplicate may
 * be imported again, and whether chapter indexing waits for later.
 */
data class ImportOptions(
    val mode: ImportMode = ImportMode.NORMAL,
    val isForced: Boolean = false,
    val allowDuplicate: Boolean = false,
    val deferProcessing: Boolean = false,
) {
    /** DuplicateResolver's name for deferProcessing. */
    val deferred get() = deferProcessing
}
