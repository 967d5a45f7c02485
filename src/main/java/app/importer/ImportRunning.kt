/*
 * Progress state for an import under way, with a main counter and message plus a secondary counter
 * that defaults to 0 of 0 with no message.
 */
package app.importer

data class ImportRunning(
    val mode: ImportMode,
    val phase: ImportPhase,
    val processed: Int,
    val total: Int,
    val message: String?,
    val secondaryProcessed: Int = 0,
    val secondaryTotal: Int = 0,
    val secondaryMessage: String? = null
) : ImportProgress() {
    override fun toString(): String =
        "Running(mode=$mode, phase=$phase, processed=$processed, total=$total, message=$message, " +
            "secondaryProcessed=$secondaryProcessed, secondaryTotal=$secondaryTotal, " +
            "secondaryMessage=$secondaryMessage)"
}
