package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.ui.graphics.vector.ImageVector

/** The icon of automatic reading sessions, in the Session Control sheet. */
fun sessionIcon(): ImageVector = Icons.Filled.Timer
