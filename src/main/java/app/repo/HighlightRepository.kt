/*
 * Stores highlights through the DAO and exposes each book's highlights as domain models. After
 * every write it marks the backup store dirty so a later backup picks up the change. Inserting is
 * idempotent on highlightUuid: a duplicate returns the existing row's id instead of failing.
 */
package app.repo

import android.database.sqlite.SQLiteConstraintException
import app.book.entity.HighlightDao
import app.book.entity.HighlightEntity
import app.book.entity.insert
import app.book.entity.markDirty
import app.book.entity.markRestorePending
import app.book.entity.observeByBookId
import app.book.model.Highlight
import app.session2.BackupStateStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class HighlightRepository(
    val highlightDao: HighlightDao,
    private val backupPreferences: BackupStateStore
) {
    fun observeHighlights(bookId: Long): Flow<List<Highlight>> {
        return highlightDao.observeByBookId(bookId).map { entities -> entities.map { it.toHighlight() } }
    }

    suspend fun insertHighlight(highlight: Highlight): Long {
        val now = System.currentTimeMillis()
        // An updatedAt of 0 counts as unset and is stamped with the current time, while a non-zero
        // value is kept. Both branches clear deletedAt, so an inserted highlight is always live.
        val highlightCopied = if (highlight.updatedAt == 0L) {
            highlight.copy(updatedAt = now, deletedAt = null)
        } else {
            highlight.copy(deletedAt = null)
        }

        val entity = HighlightEntity(
            id = highlightCopied.id,
            highlightUuid = highlightCopied.highlightUuid,
            bookId = highlightCopied.bookId,
            locator = highlightCopied.locator,
            selectedText = highlightCopied.selectedText,
            color = highlightCopied.color.name,
            note = highlightCopied.note,
            createdAt = highlightCopied.createdAt,
            updatedAt = highlightCopied.updatedAt,
            deletedAt = highlightCopied.deletedAt
        )

        return try {
            val id = highlightDao.insert(entity)
            backupPreferences.markBackupDirty()
            id
        } catch (e: SQLiteConstraintException) {
            // Highlight with the same highlightUuid already exists — return existing ID
            val existing = highlightDao.findByUuid(entity.highlightUuid) ?: throw e
            backupPreferences.markBackupDirty()
            existing.id
        }
    }

    suspend fun requestBackup(bookId: Long) {
        val timestamp = System.currentTimeMillis()
        // One timestamp serves as both dirtySince and updatedAt, so the two stay equal for rows
        // marked in the same call.
        highlightDao.markDirty(bookId, dirtySince = timestamp, updatedAt = timestamp)
        backupPreferences.markBackupDirty()
    }

    suspend fun requestRestore(bookId: Long) {
        val timestamp = System.currentTimeMillis()
        highlightDao.markRestorePending(bookId, dirtySince = timestamp, updatedAt = timestamp)
        // A restore request also flags the backup store, so the next run sees the pending rows.
        backupPreferences.markBackupDirty()
    }
}
