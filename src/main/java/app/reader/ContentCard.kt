/*
 * Draws a padded, scrollable card: a header with an icon tile, title and subtitle, and an optional
 * close button, then a divider, body text and a full-width action button. The caller owns the
 * ScrollState, and both withFlingScroll and verticalScrollbar on the outer column receive it. The
 * bottom button always runs onAction, while the close button appears only when two conditions
 * hold.
 */
package app.reader

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import account.withFlingScroll
import app.widget.verticalScrollbar

@Composable
private fun ContentCard(
  scroll: ScrollState,
  icon: ImageVector,
  title: String,
  subtitle: String,
  body: String,
  buttonLabel: String,
  hasIcon: Boolean = false,
  onClose: (() -> Unit)? = null,
  onAction: () -> Unit,
) {
  Column(
    modifier =
      Modifier.padding(24.dp).withFlingScroll(scroll).verticalScrollbar(scroll),
  ) {
    // SpaceBetween keeps the icon and titles at the start and pushes the close button, when it is
    // shown, to the far end.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // A 48dp primary-coloured tile with 14dp corners holds the centred icon. The icon has no
        // content description, so screen readers do not announce it.
        Surface(
          modifier = Modifier.size(48.dp),
          shape = RoundedCornerShape(14.dp),
          color = MaterialTheme.colorScheme.primary,
        ) {
          Box(contentAlignment = Alignment.Center) {
            Icon(
              imageVector = icon,
              contentDescription = null,
            )
          }
        }
        Spacer(modifier = Modifier.width(14.dp))
        Column {
          Text(
            text = title,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge,
          )
          Text(
            text = subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
          )
        }
      }
      // The close button needs both hasIcon set to true and a non-null onClose; either one alone
      // renders nothing here.
      if (hasIcon) {
        onClose?.let { cb ->
          IconButton(onClick = cb) {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
          }
        }
      }
    }
    // 16dp of padding above and below the divider separates the header from the body.
    HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
    Text(
      text = body,
      style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(modifier = Modifier.height(20.dp))
    // The button spans the full width, shows only buttonLabel, and runs onAction when clicked.
    TextButton(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(12.dp),
      onClick = onAction,
    ) {
      Text(text = buttonLabel)
    }
  }
}
