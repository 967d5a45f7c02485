package app.status

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The Pro badge beside a name; [text] replaces "PRO", and [compact] makes it smaller. */
@Composable
fun StatusBadge(text: String?, compact: Boolean) {
    Surface(shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.primary) {
        Text(
            text ?: "PRO",
            Modifier.padding(horizontal = if (compact) 6.dp else 8.dp, vertical = if (compact) 1.dp else 3.dp),
            fontWeight = FontWeight.Bold,
            style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
        )
    }
}

/** The Pro status as words after the version; [text] replaces "Pro". */
@Composable
fun StatusLabel(text: String?) {
    Text(text ?: "Pro", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
}
