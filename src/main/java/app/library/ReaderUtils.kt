package app.library

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import app.options.Options
import app.options.OptionsBuilder

const val INITIAL_INDEX = 0

/**
 * Creates a border stroke of the given width filled with a solid color.
 */
fun createStroke(width: Dp, color: Color): BorderStroke = BorderStroke(
    width,
    SolidColor(color)
)

/**
 * Checks the provided size and step values for validity.
 */
fun checkSizeAndStep(size: Int, step: Int) {
    // Throws IllegalArgumentException; the message is built only on failure. With size 0 and step
    // 0 the values are equal, so it reads "size 0 must be greater than zero.".
    require(size > 0 && step > 0) {
        if (size != step) "Both size $size and step $step must be greater than zero."
        else "size $size must be greater than zero."
    }
}

/** Creates a [Options] from an [OptionsBuilder]. */
fun buildOptions(changeOptions: OptionsBuilder.() -> Unit): Options {
    val options = OptionsBuilder()
    options.changeOptions()
    // Set after the caller's block, so the block cannot leave it false.
    options.enabled = true

    return Options(options)
}
