/*
 * Lays out the series card body for one book: a heading, helper text, a pick button, a clear
 * button and, during an update, a thin progress bar. The caller supplies the selected book, both
 * click callbacks and the isUpdating flag, and recomposes with new values; nothing here holds
 * state of its own.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvalor.reader.domain.model.Book

/**
 * Series card content.
 */
@Composable
private fun SeriesSelectorContent(
    selected: Book?,
    onPick: () -> Unit,
    onClear: () -> Unit,
    isUpdating: Boolean
) {
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Series / saga", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)

        Text(
            "Assign or change this book\u2019s series using the same flow as pending imports.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // Stays enabled even while isUpdating is true, unlike the clear button below, and its
        // content is drawn by SeriesCardContent from the selected book, which may be null.
        Button(
            onClick = onPick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
            content = {
                SeriesCardContent(book = selected)
            },
        )

        // Disabled while isUpdating is true, so onClear cannot fire again during an update;
        // SeriesActionLabel receives the same flag as busy.
        OutlinedButton(
            onClick = onClear,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isUpdating,
            shape = RoundedCornerShape(10.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
            content = {
                SeriesActionLabel(busy = isUpdating)
            }
        )
        // The bar exists only during an update and is given no progress value, so it runs
        // indeterminate rather than showing how far the update has got.
        if (isUpdating) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().height(4.dp),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }
    }
}
