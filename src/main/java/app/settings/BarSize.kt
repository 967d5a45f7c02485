package app.settings

/** The size of the reader's top and bottom bars; stored in reader_prefs by name. */
enum class BarSize(val overlayAlpha: Float) {
    SMALL(1f)
}
