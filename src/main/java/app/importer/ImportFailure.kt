/*
 * Progress state saying an import stopped with an error after processed of total items.
 */
package app.importer

data class ImportFailure(
    val mode: ImportMode,
    val processed: Int,
    val total: Int,
    val error: String
) : ImportProgress() {
    override fun toString(): String =
        "Failure(mode=$mode, processed=$processed, total=$total, error=$error)"
}
