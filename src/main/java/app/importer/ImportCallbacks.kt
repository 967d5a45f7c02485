package app.importer

/**
 * onFirstImported may be left null; onEachResult must always be given.
 */
data class ImportCallbacks(
    /** Fires once, on the first book that imports successfully. */
    val onFirstImported: ((Any?) -> Unit)? = null,

    /** Fires on every result. */
    val onEachResult: (Any?, Any?) -> Unit,
)
