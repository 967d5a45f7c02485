package app.reader

import org.readium.r2.navigator.preferences.FontFamily

/**
 * Grouped font registration data
 */
data class FontRegistration(
    val family: FontFamily,
    val faces: List<Any>,
    val alternates: List<Any>
)
