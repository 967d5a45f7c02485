package app.importer

data class ImportRunning(
    val mode: ImportMode,
    val phase: ImportPhase,
    val processed: Int,
    val total: Int,
    val message: String?,
    val secondaryProcessed: Int,
    val secondaryTotal: Int,
    val secondaryMessage: String?
) : ImportProgress() {
    /**
     * Prints as Running(...) instead of ImportRunning(...); keep fields in sync when adding
     * properties.
     */
    override fun toString(): String =
        "Running(mode=$mode, phase=$phase, processed=$processed, total=$total, message=$message, " +
            "secondaryProcessed=$secondaryProcessed, secondaryTotal=$secondaryTotal, " +
            "secondaryMessage=$secondaryMessage)"
}
