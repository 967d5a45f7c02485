package app.library

import com.renvalor.reader.domain.model.Book

/** A single book entry in the library list. */
data class SingleBook(val book: Book) : LibraryItem()
