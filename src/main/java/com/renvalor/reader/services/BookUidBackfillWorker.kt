/*
 * Fills in missing book UIDs in the database, in batches, from a background WorkManager job. Each
 * run reads up to 25 books that lack a UID. It resolves each one on the IO dispatcher through
 * resolveBookUid, which receives this worker, and stores every non-blank result. While books still
 * lack a UID, each run queues another run five minutes later.
 */
package com.renvalor.reader.services

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.backup.ServiceFactory
import app.backup.resolveBookUid
import app.book.entity.countBooksMissingUid
import app.book.entity.getBooksMissingUid
import app.book.entity.updateBookUid
import com.renvalor.reader.data.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.TimeUnit

class BookUidBackfillWorker(
    appContext: Context,
    params: WorkerParameters,
    private val database: AppDatabase
) : CoroutineWorker(appContext, params) {

    companion object {
        // Queues another backfill run after the given delay
        fun scheduleBackfill(context: Context, initialDelayMinutes: Long) {
            val request = OneTimeWorkRequestBuilder<BookUidBackfillWorker>()
                .setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }

    // The EPUB readers that the identifier lookup opens books with (ServiceFactory builds them),
    // made on first use.
    internal val fallbackIdentifier = lazy { DefaultHttpClient() }
    /**
     * dataStore and assetRetriever share one instance, since the getter only reads the lazy value.
     */
    internal val dataStore = lazy { ServiceFactory(applicationContext, this, 0)() as AssetRetriever }
    internal val assetRetriever: AssetRetriever get() = dataStore.value
    internal val publicationOpener by lazy {
        PublicationOpener(ServiceFactory(applicationContext, this, 1)() as DefaultPublicationParser)
    }

    override suspend fun doWork(): Result {
        val bookDao = database.getHighlightDao()
        val missing = bookDao.countBooksMissingUid()
        // A zero or negative count ends the run without querying for books.
        if (missing <= 0) return Result.success()

        val batchSize = 25
        val books = bookDao.getBooksMissingUid(batchSize)
        // Guards against the query returning nothing even though the count was positive.
        if (books.isEmpty()) return Result.success()

        var updated = 0
        // Books are resolved one after another; a null or blank UID leaves that row unchanged.
        books.forEach { book ->
            val uid = withContext(Dispatchers.IO) {
                resolveBookUid(book, this@BookUidBackfillWorker)
            }
            if (!uid.isNullOrBlank()) {
                bookDao.updateBookUid(uid, book.id)
                updated += 1
            }
        }

        Log.d("BookUidBackfill", "Book UID backfill updated $updated books")

        // Recounted after the batch, so a further run is queued only if rows still lack a UID.
        val remaining = bookDao.countBooksMissingUid()
        if (remaining > 0) {
            scheduleBackfill(applicationContext, initialDelayMinutes = 5)
        }

        return Result.success()
    }

    // Uses the given identifier, else the first non-blank ISBN, UUID, ASIN or identifier entry
    internal fun extractIdentifier(identifier: String?, metadata: Map<String, Any?>): String? {
        // A blank identifier such as "  " falls through to the metadata scan.
        identifier?.trim()?.takeIf { it.isNotBlank() }?.let { return it }
        // Keys match by case-insensitive substring in map iteration order, so for
        // {"dc:Identifier": " 978-1 "} the result is "978-1".
        val entry = metadata.entries.firstOrNull { (key, value) ->
            val lowerKey = key.lowercase(Locale.US)
            (lowerKey.contains("isbn") || lowerKey.contains("uuid") || lowerKey.contains("asin") ||
                lowerKey.contains("identifier")) && value != null && value.toString().isNotBlank()
        }
        return entry?.value?.toString()?.trim()?.takeIf { it.isNotBlank() }
    }

    // Trims, lowercases and collapses runs of whitespace to a single space
    internal fun normalizeText(text: String): String {
        // For example, "  Hello   World " becomes "hello world".
        return text.trim().lowercase(Locale.US).replace(Regex("\\s+"), " ")
    }

    internal fun hashKey(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving 64 characters for SHA-256.
        return digest.joinToString("") { "%02x".format(it) }
    }

    // Hashes at most the first 64 KiB of the stream
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    internal fun hashStream(stream: InputStream): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)
        // A 100000-byte stream is read as eight 8192-byte chunks and stops at the cap; a
        // 10000-byte stream is read as 8192 then 1808 bytes and stops at end of stream.
        var remaining = 65536
        while (remaining > 0) {
            val read = stream.read(buffer, 0, minOf(8192, remaining))
            if (read <= 0) break
            digest.update(buffer, 0, read)
            remaining -= read
        }
        // The stream is not closed here, and files that share their first 64 KiB give the same
        // hash.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
