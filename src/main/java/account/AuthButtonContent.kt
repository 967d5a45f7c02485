/*
 * Draws one text label in a style picked by index: 0 adds 12dp padding, small body type and the
 * error-container content colour, 1 to 4 give ellipsis, plain, semibold or small label text, and
 * any other index, negatives included, falls back to medium weight.
 */
package account

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Label content for cards and buttons; [index] selects the variant. */
class AuthButtonContent(
    val label: String,
    val index: Int,
) {

    @Composable
    operator fun invoke(scope: Any) {
        when (index) {
            0 -> Text(
                text = label,
                modifier = Modifier.padding(12.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
            // Keeps the label on one line and cuts it with an ellipsis when it is wider than the
            // space it gets.
            1 -> Text(text = label, overflow = TextOverflow.Ellipsis, maxLines = 1)
            2 -> Text(text = label)
            3 -> Text(text = label, fontWeight = FontWeight.SemiBold)
            4 -> Text(text = label, style = MaterialTheme.typography.labelSmall)
            else -> Text(text = label, fontWeight = FontWeight.Medium)
        }
    }
}
