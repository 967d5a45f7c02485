/*
 * Two-argument callback whose behavior depends on kind. Kinds 0 and 1 take a chosen series (a
 * SagaGroup or a typed name) and an optional index, launch the save, and then advance the review.
 * Any other kind is a throttled download-progress listener that publishes BookDetails. The first
 * constructor always sets kind 2 and the download fields, and the second sets the selection
 * fields, so a branch reading the other group's lateinit fields throws.
 */
package app.library

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.renvalor.reader.domain.model.Book
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.calibre.discovery.OpdsEntry
import androidx.compose.runtime.MutableState

class SeriesSelectionHandler : (Any?, Any?) -> Any? {
    /**
     * Picks the invoke branch: 0 is a series group, 1 is a series name, and anything else reports
     * progress.
     */
    val kind: Int

    lateinit var viewModel: LibraryViewModel

    lateinit var book: Book

    lateinit var selectedBookFlow: MutableState<Book?>

    lateinit var pendingFlow: MutableState<Boolean>

    lateinit var stateFlow: MutableState<BookScanMode>

    lateinit var booksFlow: MutableState<List<Book>>

    /**
     * Shared with the caller; holds the byte count at the last progress report.
     */
    lateinit var lastEmitted: Ref.LongRef

    /**
     * Shared with the caller; holds the elapsedRealtime millis of the last progress report.
     */
    lateinit var lastTime: Ref.LongRef

    lateinit var entry: OpdsEntry

    lateinit var completedBooks: List<*>

    lateinit var books: List<*>

    constructor(
        lastEmitted: Ref.LongRef,
        lastTime: Ref.LongRef,
        viewModel: LibraryViewModel,
        completedBooks: List<*>,
        books: List<*>,
        entry: OpdsEntry,
    ) {
        kind = 2
        this.lastEmitted = lastEmitted
        this.lastTime = lastTime
        this.viewModel = viewModel
        this.completedBooks = completedBooks
        this.books = books
        this.entry = entry
    }

    constructor(
        viewModel: LibraryViewModel,
        book: Book,
        stateFlow: MutableState<BookScanMode>,
        booksFlow: MutableState<List<Book>>,
        selectedBookFlow: MutableState<Book?>,
        pendingFlow: MutableState<Boolean>,
        kind: Int,
    ) {
        this.kind = kind
        this.viewModel = viewModel
        this.book = book
        this.stateFlow = stateFlow
        this.booksFlow = booksFlow
        this.selectedBookFlow = selectedBookFlow
        this.pendingFlow = pendingFlow
    }

    /**
     * Always returns Unit. The casts assume the argument types of the current kind and throw on
     * any others.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val series = first as SagaGroup
                val seriesOrder = second as Float?
                val currentBook = book
                val owner = viewModel
                owner.viewModelScope.launch {
                    // The save runs asynchronously, and the selection below changes without
                    // waiting for it. A series id that is not a number is saved as 0.
                    saveSeriesAssignment(
                        repository = owner,
                        bookId = currentBook.bookId,
                        seriesId = series.seriesId.toLongOrNull() ?: 0L,
                        seriesName = series.seriesName,
                        seriesIndex = seriesOrder,
                    )
                }
                val list = booksFlow
                val selBook = selectedBookFlow
                val pending = pendingFlow
                // In review mode, the saved book is dropped and the first remaining book is
                // selected. For example, with [A, B, C] saving A selects B, and once nothing
                // remains pending clears.
                if (stateFlow.value == BookScanMode.PENDING_REVIEW) {
                    val remaining = list.value!!
                        .filter { book -> book.bookId != currentBook.bookId }
                    val next = remaining.firstOrNull()
                    selBook.value = next
                    if (next == null) {
                        pending.value = false
                    }
                } else {
                    // Outside review mode, one assignment ends the flow: pending clears and no
                    // book stays selected.
                    pending.value = false
                    selBook.value = null
                }
            }
            // Follows the same flow as kind 0 but saves a free-text series name.
            1 -> {
                val series = first as String
                val seriesOrder = second as Float?
                val currentBook = book
                val owner = viewModel
                owner.viewModelScope.launch {
                    saveSeriesName(
                        repository = owner,
                        bookId = currentBook.bookId,
                        seriesName = series,
                        seriesIndex = seriesOrder,
                    )
                }
                val list = booksFlow
                val selBook = selectedBookFlow
                val pending = pendingFlow
                if (stateFlow.value == BookScanMode.PENDING_REVIEW) {
                    val remaining = list.value!!
                        .filter { book -> book.bookId != currentBook.bookId }
                    val next = remaining.firstOrNull()
                    selBook.value = next
                    if (next == null) {
                        pending.value = false
                    }
                } else {
                    pending.value = false
                    selBook.value = null
                }
            }
            else -> {
                // current is the number of bytes received so far, and total is null when the size
                // is unknown.
                val current = first as Long
                val total = second as Long?
                val now = SystemClock.elapsedRealtime()
                val emitted = lastEmitted
                val time = lastTime
                // Report progress on completion, or after 256 KiB or 500 ms since the last report.
                val shouldEmit = (total != null && current == total) ||
                    current - emitted.element >= 256 * 1024L ||
                    now - time.element >= 500L

                // After a report at 1,000,000 bytes and time T, a call at 1,200,000 bytes and
                // T+300 ms is skipped. A call at 1,300,000 bytes is reported because the
                // 262,144-byte step is reached.
                if (shouldEmit) {
                    // Both markers move together, so the size window and the time window restart
                    // from this report.
                    emitted.element = current
                    time.element = now
                    viewModel.calibreDownloadProgress.value = BookDetails(
                        index = completedBooks.size,
                        totalBooks = books.size,
                        title = entry.title,
                        current = current,
                        total = total,
                    )
                }
            }
        }
        return Unit
    }
}
