/*
 * Records a new file path for one book by handing the path and book id to the book DAO.
 */
package app.library

import app.book.entity.updateFilePath

class ItemDeleteJob(
    private val viewModel: LibraryViewModel,
    private val bookId: Long,
    private val path: String,
) {
    suspend operator fun invoke() {
        val daos = viewModel.bookRepository.bookDao
        daos.updateFilePath(path, bookId)
    }
}
