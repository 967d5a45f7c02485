/*
 * Centers a status message with one action inside a box that fills all available space.
 */
package app.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.components.StatusMessage

/**
 * Fills the available space with a status message and its action.
 */
@Composable
fun FullSizeStatusMessage(
    title: String,
    message: String,
    actionLabel: String,
    secondaryLabel: String,
    icon: ImageVector,
    onAction: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The false and null arguments are fixed here, so callers of this wrapper cannot change
        // those two settings.
        StatusMessage(title, message, actionLabel, secondaryLabel, icon, false, onAction, null)
    }
}
