package app.settings

/** The reader settings sheet's tabs. */
enum class SettingsTab {
    TEXT,
    LAYOUT
}
