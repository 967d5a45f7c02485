/*
 * Fills its space with a row showing one of two states. While isSaving is true, it shows an
 * indeterminate spinner beside "Saving…". Otherwise it shows the save icon beside a label and a
 * subtitle. paddingReference scales the padding, spacing, icon and spinner sizes and the font
 * sizes alike. For example, 1.5 gives 18 dp horizontal padding, a 30 dp spinner, 15 dp gaps and 21
 * sp text. The spinner's stroke stays at 2 dp whatever the scale.
 */
package app.reader

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@androidx.compose.runtime.Composable
fun SavingStatusCard(
    paddingReference: Float,
    isSaving: Boolean,
    iconColor: androidx.compose.ui.graphics.Color,
    accentColor: androidx.compose.ui.graphics.Color,
    saveIcon: androidx.compose.ui.graphics.vector.ImageVector,
    saveLabel: String,
    saveSubtitle: String,
    subtitleColor: androidx.compose.ui.graphics.Color,
) {
    androidx.compose.foundation.layout.Row(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .padding(horizontal = (12.dp * paddingReference)),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        if (isSaving) {
            // No progress value is passed, so the spinner spins without showing completion.
            androidx.compose.material3.CircularProgressIndicator(
                modifier = androidx.compose.ui.Modifier.size(20.dp * paddingReference),
                color = iconColor,
                strokeWidth = 2.dp,
            )
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(10.dp * paddingReference))
            androidx.compose.material3.Text(
                text = "Saving\u2026",
                color = accentColor,
                fontSize = (14 * paddingReference).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
            )
        } else {
            // saveLabel is both the icon's accessibility description and the visible title beside
            // it.
            androidx.compose.material3.Icon(
                imageVector = saveIcon,
                contentDescription = saveLabel,
                modifier = androidx.compose.ui.Modifier.size(22.dp * paddingReference),
                tint = iconColor,
            )
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(10.dp * paddingReference))
            androidx.compose.foundation.layout.Column {
                // maxLines = 1 keeps a long label from wrapping and changing the row's height;
                // extra text is clipped.
                androidx.compose.material3.Text(
                    color = accentColor,
                    fontSize = (14 * paddingReference).sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                    text = saveLabel,
                    maxLines = 1,
                )
                // The subtitle is smaller, 11 sp before scaling, and also limited to one line.
                androidx.compose.material3.Text(
                    color = subtitleColor,
                    fontSize = (11 * paddingReference).sp,
                    text = saveSubtitle,
                    maxLines = 1,
                )
            }
        }
    }
}
