/*
 * Gathers the Material icon vectors that the reader draws into small objects, each a function or
 * getter that returns the vector on every call rather than storing it; only highlightsEmpty takes
 * its icon from the reader package instead of the Material set.
 */
package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.ui.graphics.vector.ImageVector
import app.reader.highlightsIcon

/** The icons that the reader's composable singletons (app/reader/ReaderSingletons.kt) draw. */
object CloseIcons {
    fun get(): ImageVector = Icons.Default.Close
    /**
     * Gives highlightsIcon's vector unchanged, so this icon changes whenever that function's does.
     */
    fun highlightsEmpty(): ImageVector = highlightsIcon()
}

object ArrowIcons {
    fun back(): ImageVector = Icons.Default.KeyboardArrowLeft
}

object ForwardArrowIcons {
    fun forward(): ImageVector = Icons.Default.KeyboardArrowRight
}

object MaterialIcons {
    /**
     * A getter with no backing field, so every read fetches the AutoMirrored icon, which flips for
     * right-to-left layouts.
     */
    val HelpOutline: ImageVector get() = Icons.AutoMirrored.Filled.HelpOutline
}

object MenuIcons {
    val Menu: ImageVector get() = Icons.Filled.Menu
}
