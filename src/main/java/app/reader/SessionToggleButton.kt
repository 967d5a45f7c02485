/*
 * Draws a session icon that shows the end icon when isActive is true and the start icon otherwise.
 * It is tinted with the full color when active and with half alpha when idle. While active, a
 * filled circle of size inset is placed over the top-end corner of the wrapping Box.
 */
package app.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Start/end session icon. Shows a small dot in the corner while a session is
 * active.
 */
@Composable
fun SessionToggleButton(
    isActive: Boolean,
    color: Color,
    padding: Dp,
    inset: Dp
) {
    Box(
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = if (isActive) endSessionIcon() else startSessionIcon(),
            contentDescription = if (isActive) "End Session" else "Start Session",
            modifier = Modifier.size(padding),
            tint = if (isActive) color else color.copy(alpha = 0.5f)
        )

        if (isActive) {
            // Declared after the Icon, so it is painted on top of it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(inset)
                    .background(color, CircleShape)
            )
        }
    }
}
