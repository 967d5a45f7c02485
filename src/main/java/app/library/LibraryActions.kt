package app.library

import androidx.compose.runtime.MutableState
import com.renvalor.reader.domain.model.Book

/**
 * Hands the picked items over, clears the selection and dismisses.
 */
internal fun <T> confirmSelection(
    items: List<T>,
    selection: MutableState<List<T>>,
    onConfirm: (List<T>) -> Unit,
    onDismiss: () -> Unit,
) {
    // toList() copies the items before the selection is cleared. If items is the same list as
    // selection.value, onConfirm still receives the picked items.
    val picked = items.toList()
    selection.value = emptyList()
    onConfirm(picked)
    // The dialog closes only after onConfirm has run.
    onDismiss()
}

/**
 * Renames the series to the entered text and closes the rename dialog.
 */
internal fun confirmSeriesRename(
    viewModel: LibraryViewModel,
    series: SagaGroup,
    renameText: MutableState<String>,
    renameTarget: MutableState<SagaGroup?>,
) {
    // The text is read before the target is cleared. renameText itself is left unchanged.
    val newName = renameText.value
    viewModel.renameSaga(series.seriesId, newName)
    renameTarget.value = null
}

/**
 * Opens the scan dialog in pending-review mode for the first book.
 */
internal fun startPendingReview(
    books: MutableState<List<Book>>,
    selectedBook: MutableState<Book?>,
    scanMode: MutableState<BookScanMode>,
    showScanDialog: MutableState<Boolean>,
) {
    // If the list is empty, selectedBook becomes null and the dialog still opens.
    selectedBook.value = books.value.firstOrNull()
    scanMode.value = BookScanMode.PENDING_REVIEW
    showScanDialog.value = true
}
