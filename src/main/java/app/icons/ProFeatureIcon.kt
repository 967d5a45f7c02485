package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/** The mark of a Pro feature. */
fun proFeatureIcon(): ImageVector = Icons.Filled.Star
