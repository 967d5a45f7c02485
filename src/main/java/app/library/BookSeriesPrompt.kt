/*
 * A bold question heading sits above a primary-coloured subtitle, and the subtitle's wording
 * depends on the scan mode and the number of books.
 */
package app.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun BookSeriesPrompt(screen: BookScanMode, bookCount: Int) {
    Column {
        Text(
            "Where does this book belong?",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(Modifier.height(4.dp))
        // In BOOK_SETTINGS mode, bookCount is ignored. Otherwise the suffix s is added only when
        // the count is above 1: 1 gives "1 book need assignment", 3 gives "3 books need
        // assignment", and 0 gives "0 book need assignment".
        Text(
            text = if (screen == BookScanMode.BOOK_SETTINGS) "Edit series for this book" else "$bookCount book${if (bookCount > 1) "s" else ""} need assignment",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.primary
        )
    }
}
