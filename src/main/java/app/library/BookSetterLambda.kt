/*
 * Book callback that stores the book's id in target when kind is 0, and the whole book otherwise.
 */
package app.library

import com.renvalor.reader.domain.model.Book
import androidx.compose.runtime.MutableState

class BookSetterLambda(
    val target: MutableState<Any?>,
    val kind: Int,
) : (Book) -> Unit {
    override fun invoke(book: Book) {
        when (kind) {
            0 -> target.value = book.bookId
            else -> target.value = book
        }
    }
}
