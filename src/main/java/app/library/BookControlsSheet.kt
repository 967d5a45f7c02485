/*
 * Lays out a book controls panel as a centered column: a heading and the book's title, then four
 * full-width rounded surfaces holding the header, chapter card, deep recall screen and navigation
 * row. It keeps no state; each value and callback goes straight to one child, so the caller owns
 * all state.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.renvalor.reader.domain.model.Book

/**
 * book feeds the subtitle and the deep recall and navigation children, while bookTitle goes only
 * to the chapter card.
 */
@Composable
fun BookControlsSheet(
    book: Book,
    expanded: Boolean,
    onOpen: (Boolean) -> Unit,
    fontSize: Int,
    fontName: String,
    lineSpacing: Float,
    justified: Boolean,
    onFontChange: () -> Unit,
    authorName: String,
    chapterLabel: String,
    bookTitle: String,
    onDismiss: (Book) -> Unit,
    onNext: (() -> Unit)?,
    canGoBack: Boolean,
    onPrevious: () -> Unit
) {
    // spacedBy puts 16dp between each pair of the six children; the 28dp bottom padding sits below
    // the last card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp)
            .padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Book Controls", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // Long titles are cut to one line with an ellipsis so the subtitle never wraps.
        Text(
            book.title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall
        )
        // All four surfaces share 18dp corners and 2dp tonal elevation, so a style change must be
        // made in each.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            tonalElevation = 2.dp
        ) {
            ControlsHeaderContent(expanded, onOpen)
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            tonalElevation = 2.dp
        ) {
            ChapterIndexingCard(
                fontSize = fontSize,
                fontName = fontName,
                lineSpacing = lineSpacing,
                justified = justified,
                onFontChange = onFontChange,
                authorName = authorName,
                chapterLabel = chapterLabel,
                bookTitle = bookTitle
            )
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            tonalElevation = 2.dp
        ) {
            // onDismiss is handed over as onClose, so the caller's dismiss handler runs whenever
            // this screen calls onClose.
            DeepRecallScreen(
                book = book,
                onClose = onDismiss
            )
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            tonalElevation = 2.dp
        ) {
            NavigationRow(
                onNext = onNext,
                canGoBack = canGoBack,
                onPrevious = onPrevious,
                book = book
            )
        }
    }
}
