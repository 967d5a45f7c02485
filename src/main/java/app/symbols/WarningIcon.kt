package app.symbols

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/** The mark of a warning. */
fun warningIcon(): ImageVector = Icons.Filled.Warning
