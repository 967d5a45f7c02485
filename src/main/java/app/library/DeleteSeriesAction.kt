/*
 * Deletes every book whose seriesId equals seriesName. It scans the view model's getAuthorsState
 * list, casting each element to Book, and collects the matches first, so the deleting loop never
 * iterates the state value itself. It then calls deleteBook once per match, and it logs and
 * deletes nothing when no book matches.
 */
package app.library

import android.util.Log
import com.renvalor.reader.domain.model.Book

class DeleteSeriesAction(
    val viewModel: LibraryViewModel,
    val seriesName: String
) {
    suspend operator fun invoke() {
        val allBooks = viewModel.getAuthorsState.value as Iterable<*>
        val matchingBooks = ArrayList<Any?>()
        val iterator = allBooks.iterator()
        while (iterator.hasNext()) {
            val book = iterator.next()
            if ((book as Book).seriesId == seriesName) {
                matchingBooks.add(book)
            }
        }

        if (matchingBooks.isEmpty()) return

        Log.i("LibraryVM", "Deleting series ${seriesName} with ${matchingBooks.size} books")
        val bookIter = matchingBooks.iterator()
        while (bookIter.hasNext()) {
            val bookToDelete = bookIter.next()
            viewModel.deleteBook(bookToDelete as Book)
        }
    }
}
