package app.importer

/** What an import is doing now: scanning the files, importing them, or copying one from the cloud. */
enum class ImportPhase {
    SCANNING,
    IMPORTING,
    COPYING
}
