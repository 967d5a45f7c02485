package app.importer

/** The state of the imports: ImportIdle, ImportRunning, ImportSuccess or ImportFailure. */
abstract class ImportProgress

/** No import is running. */
object ImportIdle : ImportProgress() {
    override fun toString(): String = "Idle"
}
