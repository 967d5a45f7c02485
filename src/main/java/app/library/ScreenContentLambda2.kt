/*
 * Implements one composable function type whose body is picked by kind: a bordered library sheet,
 * a restore notice listing books that need their file, a grid of fixed-width book cards, or an
 * about section. The five untyped arguments are cast to each branch's expected types at
 * composition time, and p1 supplies the layout scope that the branch extends. Each branch forwards
 * per-book actions by wrapping the caller's callbacks in lambdas that capture the current book.
 */
package app.library

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.session2.AppPreferences
import com.renvalor.reader.domain.model.Book
import kotlinx.coroutines.CoroutineScope

/**
 * Composable content shared by the library and settings screens; [kind] selects which
 * content is drawn and how the captured arguments are read.
 */
@Suppress("UNCHECKED_CAST")
class ScreenContentLambda2(
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val kind: Int
) : @Composable (Any?) -> Unit {

    @Composable
    override fun invoke(p1: Any?) {
        // The kind value fixes both the scope type of p1 and the meaning of arg1 to arg5. A caller
        // that pairs a kind with the wrong arguments fails with ClassCastException during
        // composition. Any kind other than 0, 1 or 2 draws the about section (AboutSection.kt).
        when (kind) {
            0 -> (p1 as ColumnScope).librarySheet()
            1 -> (p1 as ColumnScope).restoreNotice()
            2 -> (p1 as FlowRowScope).bookGrid()
            else -> (p1 as ColumnScope).AboutSection(arg1 as (() -> Unit)?, arg2 as State<Boolean>, arg3 as AppPreferences,
                arg4 as CoroutineScope, arg5 as SnackbarHostState)
        }
    }

    @Composable
    private fun ColumnScope.librarySheet() {
        // Arguments for kind 0 are the view model and four boolean states, all passed unchanged to
        // LibrarySheetContent.
        val viewModel = arg1 as LibraryViewModel
        val onClearLibraryRequest = arg2 as MutableState<Boolean>
        val onImportFolder = arg3 as MutableState<Boolean>
        val onExportBackup = arg4 as MutableState<Boolean>
        val onImportBackup = arg5 as MutableState<Boolean>
        // The border and the Surface use the same shape, rounded only at the top corners, so the
        // outline follows the sheet's edge; the outline colour is drawn at 30% alpha.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                    RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                ),
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            content = LibrarySheetContent(
                viewModel,
                onClearLibraryRequest,
                onImportFolder,
                onExportBackup,
                onImportBackup
            )
        )
    }

    @Composable
    private fun ColumnScope.restoreNotice() {
        // Arguments for kind 1 are the books to list, two notice-level actions, and two per-book
        // actions.
        val booksNeedingFile = arg1 as List<Book>
        val onPrimaryAction = arg2 as () -> Unit
        val onSecondaryAction = arg3 as () -> Unit
        val onBookPrimaryAction = arg4 as (Book) -> Unit
        val onBookSecondaryAction = arg5 as (Book) -> Unit
        // Children are stacked with 8dp between each one, below an 8dp top padding.
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                "Restore brings back your library and reading data, but books (EPUB files) are not uploaded. Re-import the exact same EPUB to clear \"Needs file\" and read offline.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both buttons use 12dp horizontal and 8dp vertical padding, and their labels come
                // from LibraryComposables.
                OutlinedButton(
                    onClick = onPrimaryAction,
                    contentPadding = PaddingValues(12.dp, 8.dp, 12.dp, 8.dp),
                    content = LibraryComposables.restorePrimaryLabel
                )
                OutlinedButton(
                    onClick = onSecondaryAction,
                    contentPadding = PaddingValues(12.dp, 8.dp, 12.dp, 8.dp),
                    content = LibraryComposables.restoreSecondaryLabel
                )
            }
            // Each row gets lambdas that capture its own book, so a tap passes that row's book to
            // the shared callback; an empty list draws only the text and the buttons.
            for (book in booksNeedingFile) {
                NeedsFileBookRow(
                    book,
                    { onBookPrimaryAction(book) },
                    { onBookSecondaryAction(book) }
                )
            }
        }
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    private fun FlowRowScope.bookGrid() {
        // Arguments for kind 2 are the list state and four callbacks, each called with the book
        // that was tapped.
        val bookListState = arg1 as BookListState
        val onBookClick = arg2 as (Book) -> Unit
        val onFavorite = arg3 as (Book) -> Unit
        val onDelete = arg4 as (Book) -> Unit
        val onRename = arg5 as (Book) -> Unit
        // Every book is wrapped in a 150dp-wide box, so all cards in the flow row have the same
        // width and the row wraps by that width; an empty books list emits nothing.
        for (book in bookListState.books) {
            Box(modifier = Modifier.width(150.dp)) {
                BookGridItem(
                    book,
                    { onBookClick(book) },
                    { onFavorite(book) },
                    { onDelete(book) },
                    { onRename(book) }
                )
            }
        }
    }
}
