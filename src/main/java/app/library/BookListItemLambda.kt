/*
 * Renders one row of a lazy book list. It takes the entry at the row's index and checks its id
 * against a selection set that every row shares. It then hands BookDetails a select-toggle
 * callback along with the open and delete callbacks.
 */
package app.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.calibre.discovery.OpdsEntry

internal class BookListItemLambda constructor(
    private val books: ArrayList<OpdsEntry>,
    private val selectedIds: MutableState<Set<String>>,
    private val onOpenAcquisition: (OpdsEntry) -> Unit,
    private val onDeleteBooks: (Set<String>) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val book = books[index]
        val isSelected = book.id in selectedIds.value

        // remember, keyed on the state and the book, keeps the same lambda across recompositions.
        // The lambda reads selectedIds.value at click time rather than using isSelected, so it
        // always sees the current set.
        val onClick: () -> Unit = remember(selectedIds, book) {
            {
                // A present id is removed and an absent one is added. Both build a new Set, and
                // assigning it to the MutableState makes every row re-read the selection.
                selectedIds.value = if (book.id in selectedIds.value) {
                    selectedIds.value - book.id
                } else {
                    selectedIds.value + book.id
                }
            }
        }
        BookDetails(
            item = book,
            isSelected = isSelected,
            onClick = onClick,
            onOpenAcquisition = onOpenAcquisition,
            onDeleteBooks = onDeleteBooks
        )
    }
}
