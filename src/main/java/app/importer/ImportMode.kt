package app.importer

/** How a set of files is imported: one by one, or as a MegaBulk batch in the background. */
enum class ImportMode {
    NORMAL,
    MEGABULK
}
