/*
 * Shows a prompt line in pulseColor, optionally preceded by a pulsing dot and followed by a button
 * for the offline smart recall. The dot's alpha comes from an infinite transition that goes from
 * 0.3 to 1 over 800 ms and then reverses, so the dot fades in and out for as long as showPulse
 * stays true. The button and its label share pulseColor, so the whole card keeps one accent.
 */
package app.reader

import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp

@androidx.compose.runtime.Composable
fun RecallPromptCard(
    showPulse: Boolean,
    pulseColor: androidx.compose.ui.graphics.Color,
    promptText: String,
    onLearnMore: (() -> Unit)?,
) {
    androidx.compose.foundation.layout.Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        if (showPulse) {
            // The transition is created inside the showPulse branch. When showPulse turns false it
            // leaves composition and the animation stops.
            val infiniteTransition = androidx.compose.animation.core.rememberInfiniteTransition(label = "pulse")
            // Reading the delegated alpha each frame recomposes the dot's background with the new
            // transparency.
            val alpha by infiniteTransition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                    animation = androidx.compose.animation.core.tween(800),
                    repeatMode = androidx.compose.animation.core.RepeatMode.Reverse,
                ),
                label = "pulseAlpha"
            )
            // Pulsing dot
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .size(12.dp)
                    .background(
                        pulseColor.copy(alpha = alpha),
                        androidx.compose.foundation.shape.CircleShape
                    )
            )
        }
        androidx.compose.foundation.layout.Column(
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
        ) {
            androidx.compose.material3.Text(
                text = promptText,
                color = pulseColor,
                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
            )
            // A null callback hides the button entirely instead of showing it disabled.
            if (onLearnMore != null) {
                androidx.compose.material3.TextButton(
                    onClick = onLearnMore,
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(10.dp, 6.dp, 10.dp, 6.dp),
                ) {
                    // The label text comes from OfflineSmartRecallLabel at 12 sp, colored to match
                    // the prompt.
                    OfflineSmartRecallLabel(pulseColor)
                }
            }
        }
    }
}
