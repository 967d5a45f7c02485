/*
 * Two small Compose bodies. The first is an info card with the app logo, an optional badge and a
 * caller-supplied text line. The second is a button row whose label is replaced by a fixed
 * indexing message while work is in progress. Both only read their parameters and remember nothing
 * between recompositions.
 */
package account

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.founders.FoundersBadge
import com.renvalor.reader.libre.R

/** Card body with the app logo, an optional badge and a labelled info row. */
@Composable
fun ColumnScope.AppInfoCardContent(text: String, showBadge: Boolean) {
    Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The logo is the only element here with a content description. The info icon below passes
        // null, so screen readers announce just the text beside it.
        Image(
            painterResource(R.drawable.ic_recall_reader), "Recall Reader", Modifier.size(72.dp),
            contentScale = ContentScale.Fit,
        )
        // The badge and its 8.dp spacer are added together, so without a badge the logo is
        // followed directly by the 16.dp gap.
        if (showBadge) {
            Spacer(Modifier.height(8.dp))
            FoundersBadge(null, false)
        }
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(I.info(), null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(8.dp))
            Text(
                text,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/** Button body that shows "Indexing…" while indexing, otherwise the given label. */
@Composable
fun RowScope.IndexingBanner(indexing: Boolean, label: String) {
    // The icon and spacer are drawn in both states; only the text changes. For example,
    // indexing=true with label "Reindex" still shows the icon followed by "Indexing…".
    Icon(I.index(), null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(
        if (indexing) "Indexing…" else label,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium,
    )
}
