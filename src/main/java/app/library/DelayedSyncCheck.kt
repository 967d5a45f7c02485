/*
 * After a 500 ms pause, reloads the book's series, but only when sessionManager reports a Pro
 * session.
 */
package app.library

import com.renvalor.reader.domain.model.Book
import kotlinx.coroutines.delay

internal suspend fun LibraryViewModel.delayedSyncCheck(book: Book) {
    delay(500L)
    if (sessionManager.isPro()) {
        reloadSeriesFor(book)
    }
}
