package app.defineicons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.ui.graphics.vector.ImageVector

/** The mark of "Define": the dictionary. */
fun defineIcon(): ImageVector = Icons.AutoMirrored.Filled.MenuBook
