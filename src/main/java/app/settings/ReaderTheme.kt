package app.settings

/** The reader's page theme; stored in reader_prefs under "theme" by name, LIGHT by default. */
enum class ReaderTheme {
    LIGHT,
    GRAY,
    DARK,
    SEPIA
}
