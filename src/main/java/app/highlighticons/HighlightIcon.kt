package app.highlighticons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BorderColor
import androidx.compose.ui.graphics.vector.ImageVector

/** The mark of "Highlight". */
fun highlightIcon(): ImageVector = Icons.Filled.BorderColor
