/*
 * Finds a book id by its import key, loads that book and hands both to the caller's callback,
 * returning its result.
 */
package app.importer

import app.book.entity.findIdByImportKey
import com.renvalor.reader.domain.model.Book

class ImportKeyResolver(
    private val identityDataSource: BookRepositoryHolder,
) {
    suspend fun <T> lookupByImportKey(
        importKey: String,
        invalidateAndUpdate: suspend (Long, Book?) -> T,
    ): T? {
        // Resolve the id of the book stored under this import key
        val id = identityDataSource.bookRepository.bookDao.findIdByImportKey(importKey) ?: return null
        val book = identityDataSource.bookRepository.getBook(id)
        return invalidateAndUpdate(id, book)
    }
}
