package app.importer

/**
 * Returns the number of books in the library.
 */
internal class BookCountRunner(private val repository: ImportCoordinator) {
    /**
     * The count comes back typed as Any, so callers must cast it.
     */
    suspend operator fun invoke(): Any =
        repository.bookRepository.countBooks()
}
