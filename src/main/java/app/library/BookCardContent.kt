/*
 * Draws the body of a selectable book card: a padded column whose first row holds a leading icon,
 * the title, a flexible spacer and, only while selected, a check icon, with an optional composable
 * slot below. The selected flag drives every visual difference: icon tint, title weight and color,
 * and the check mark.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Card body: icon and title row with a check mark when selected, then optional trailing content. */
@Composable
private fun BookCardContent(
    icon: ImageVector,
    title: String,
    trailing: (@Composable () -> Unit)?,
    selected: Boolean,
) {
    Column(
        modifier = Modifier.padding(12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The leading icon has a null content description, so it is treated as decorative and
            // the title is what gets read aloud.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
            )
            // Weight 1f takes all leftover row width, pushing the check mark to the far edge.
            Spacer(Modifier.weight(1f))
            if (selected) {
                // Only this icon has a description, so assistive tools can announce the selection.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Selected",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        // A null trailing skips both the spacer and the slot, leaving only the padded row.
        if (trailing != null) {
            Spacer(modifier = Modifier.height(10.dp))
            trailing()
        }
    }
}
