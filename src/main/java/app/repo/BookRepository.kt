/*
 * Sits between the Book domain model and BookDaos rows. Reads convert each BookEntity with toBook,
 * and saveBook converts back with toEntity before reusing insertBook. addBook and updateBookSource
 * call markBackupDirty after their DAO write. scheduleBackup does the same, but only when the
 * backup service is not busy. The other writes leave backup state untouched. BackupService is
 * fetched through a Provider on each scheduleBackup call rather than held directly.
 */
package app.repo

import app.backup.BackupService
import app.book.entity.BookDaos
import app.book.entity.BookEntity
import app.book.entity.countBooks
import app.book.entity.deleteBook
import app.book.entity.getAllBooks
import app.book.entity.getBook
import app.book.entity.getPendingSeriesLookupBooks
import app.book.entity.getSeriesSiblings
import app.book.entity.insertBook
import app.book.entity.scheduleBackup
import app.book.entity.setPendingSeriesLookup
import app.book.entity.updateBookSource
import app.book.entity.updateRecallState
import app.book.entity.updateLayoutPreferences
import app.book.entity.updateReadingProgress
import app.session2.BackupStateStore
import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.domain.model.LayoutPreferences
import javax.inject.Provider
import storage.ImportSource

class BookRepository(
    internal val bookDao: BookDaos,
    private val backupPreferences: BackupStateStore,
    private val backupServiceProvider: Provider<BackupService>
) {

    suspend fun getBook(bookId: Long): Book? {
        return bookDao.getBook(bookId)?.toBook()
    }

    suspend fun countBooks(): Int = bookDao.countBooks()

    /**
     * Reads every row and maps each one, so the cost grows with the library size.
     */
    suspend fun getAllBooks(): List<Book> = bookDao.getAllBooks().map(BookEntity::toBook)

    suspend fun getPendingSeriesLookupBooks(): List<Book> {
        return bookDao.getPendingSeriesLookupBooks().map(BookEntity::toBook)
    }

    /**
     * Stores a newly imported book and returns its id. The identity key becomes the book's stable
     * UID, and the processing status its chapter index status.
     */
    suspend fun addBook(
        title: String,
        author: String,
        isbn: String?,
        publisher: String?,
        publicationYear: Int?,
        coverPath: String?,
        filePath: String,
        fileUri: String?,
        storageType: ImportSource,
        importKey: String,
        epubHash: String,
        identityKey: String,
        processingStatus: String,
        calibreBookId: String? = null,
    ): Long {
        val now = System.currentTimeMillis()
        // Builds the entity positionally: 0 in the first slot, storageType stored by its enum
        // name, one now for both time slots, fixed defaults such as true and "auto", and
        // processingStatus. The id returned is whatever insertBook reports.
        val id = bookDao.insertBook(
            BookEntity(
                0, title, author, isbn, publisher, publicationYear, coverPath, filePath, fileUri, storageType.name,
                calibreBookId, importKey, epubHash, identityKey, null, null, now, null, null, null, now, true, "auto",
                null, null, null, false, null, processingStatus, 0, 0, null
            )
        )
        // Runs after the insert, so the backup is marked dirty only when insertBook returned
        // without throwing.
        backupPreferences.markBackupDirty()
        return id
    }

    suspend fun saveBook(book: Book) {
        // Unlike addBook, saving an existing book does not mark the backup dirty, and the
        // insertBook result is ignored.
        bookDao.insertBook(book.toEntity())
    }

    suspend fun setPendingSeriesLookup(bookId: Long, pending: Boolean) {
        bookDao.setPendingSeriesLookup(bookId, pending)
    }

    suspend fun findSeriesSiblings(
        seriesId: String,
        excludeBookId: Long,
        seriesIndex: Float?,
        limit: Int
    ): List<Book> {
        // The exclusion, series index and limit are all applied by the DAO query, and the rows are
        // then mapped to Book.
        return bookDao.getSeriesSiblings(seriesId, excludeBookId, seriesIndex, limit)
            .map(BookEntity::toBook)
    }

    suspend fun deleteBook(bookId: Long) {
        bookDao.deleteBook(bookId)
    }

    /** DuplicateResolver's name for updateReadingProgress. */
    suspend fun updateStatus(bookId: Long, status: String, indexedChapters: Int, totalChapters: Int) =
        updateReadingProgress(bookId, status, indexedChapters, totalChapters)

    /**
     * The status string and chapter counts are stored as given, stamped with the current time.
     */
    suspend fun updateReadingProgress(
        bookId: Long,
        status: String,
        indexedChapters: Int,
        totalChapters: Int
    ) {
        bookDao.updateReadingProgress(
            bookId,
            status,
            indexedChapters,
            totalChapters,
            System.currentTimeMillis()
        )
    }

    suspend fun updateLayoutPreferences(
        bookId: Long,
        preferences: LayoutPreferences
    ) {
        // Preferences are normalized before being serialized, so the stored JSON is always in
        // normalized form.
        bookDao.updateLayoutPreferences(bookId, preferences.normalized().toJsonString())
    }

    suspend fun scheduleBackup(bookId: Long, reason: String?) {
        // The service is looked up at call time through the Provider rather than when the
        // repository is constructed.
        val backupService = backupServiceProvider.get()
        // A busy service makes the request return silently, with no DAO write and no dirty mark,
        // so the request is dropped rather than queued.
        if (backupService.busy) {
            return
        }
        bookDao.scheduleBackup(bookId, reason, System.currentTimeMillis())
        backupPreferences.markBackupDirty()
    }

    /** The book's last recall: where it ends and its text. */
    suspend fun updateRecallState(bookId: Long, recallLocator: String?, recallSummary: String?) {
        // Both values may be null and are written as given, with the current time.
        bookDao.updateRecallState(bookId, recallLocator, recallSummary, System.currentTimeMillis())
    }

    suspend fun updateBookSource(bookId: Long, fileUri: String?, filePath: String?) {
        bookDao.updateBookSource(bookId, fileUri, filePath, System.currentTimeMillis())
        // Marks the backup dirty after the DAO write, so a changed file location is picked up by
        // the next backup.
        backupPreferences.markBackupDirty()
    }
}
