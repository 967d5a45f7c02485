/*
 * Builds a stored, per-chapter plain-text index of a book's publication and a list of capitalized
 * phrases that recur in it. scheduleIndexing checks that the file is readable, marks the id in
 * activeBooks and sends the book into an unbounded channel. A consumer coroutine launches one job
 * per book, and each job takes indexMutex, so indexBook runs for one book at a time. indexBook
 * walks the reading order, keeps or rewrites each chapter row, reports progress through
 * bookRepository after every chapter, and ends with rebuildTermIndex. cancelIndexing sets a flag
 * that indexBook checks between chapters, and waitWhileIndexing polls the two tracking collections
 * until both are clear of the id.
 */
package app.backup

import account.isFileAccessible
import android.content.Context
import android.net.Uri
import android.util.Log
import app.book.entity.ChapterEntity
import app.book.entity.EntityMentionEntity
import app.repo.BookRepository
import app.repo.ChapterRepository
import com.renvalor.reader.domain.model.Book
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.toAbsoluteUrl
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

class ChapterIndexService(
    private val context: Context,
    internal val bookRepository: BookRepository,
    private val chapterRepository: ChapterRepository
) {
    /**
     * Coroutines launched directly in this scope are supervised, so one of them failing does not
     * cancel the scope or its other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held for the whole indexBook call, so jobs for several queued books exist together but only
     * one of them indexes at a time.
     */
    internal val indexMutex = Mutex()
    /**
     * Ids from scheduling until their job completes; add returning false is the duplicate check in
     * scheduleIndexing.
     */
    internal val activeBooks = ConcurrentHashMap.newKeySet<Long>()
    /**
     * Read by indexBook before each chapter and cleared again when the book is rescheduled.
     */
    private val cancelledBooks = ConcurrentHashMap.newKeySet<Long>() // Track cancelled books
    /**
     * Unlimited capacity, so send never suspends and the consumer loop takes books in the order
     * they were sent.
     */
    internal val indexQueue = Channel<Book>(Channel.UNLIMITED)
    /**
     * Maps a book id to its job while that job waits for the mutex or runs; the job's completion
     * handler removes the entry.
     */
    private val indexingJobs = ConcurrentHashMap<Long, Job>()

    /**
     * The Readium objects are created on first use in indexBook; each one is built from the one
     * declared above it.
     */
    private val httpClient by lazy {
        DefaultHttpClient()
    }

    private val assetRetriever by lazy {
        AssetRetriever(context.contentResolver, httpClient)
    }

    private val publicationParser by lazy {
        DefaultPublicationParser(context, httpClient, assetRetriever, null)
    }

    private val publicationOpener by lazy {
        PublicationOpener(publicationParser)
    }

    init {
        // Queued books are indexed one at a time
        scope.launch {
            // Suspends while the channel is empty and takes the next book as soon as one is sent.
            for (book in indexQueue) {
                // This launch is a child of the consumer coroutine, and the loop does not wait for
                // it, so the job for the next book is created right away and waits at the mutex.
                val job = launch {
                    indexMutex.withLock {
                        indexBook(book)
                    }
                }
                indexingJobs[book.bookId] = job
                // Runs however the job ends (finished, failed or cancelled), which is what lets
                // waitWhileIndexing return and lets the book be scheduled again.
                job.invokeOnCompletion {
                    indexingJobs.remove(book.bookId)
                    activeBooks.remove(book.bookId)
                }
            }
        }
    }

    /** Wait until no indexing work is pending for this book. */
    suspend fun waitWhileIndexing(bookId: Long) {
        // Polls every 100 ms with no timeout; it returns at once when the id is in neither
        // collection.
        while (activeBooks.contains(bookId) || indexingJobs.containsKey(bookId)) {
            delay(100)
        }
    }
    
    /** Cancel any pending indexing jobs for this book */
    fun cancelIndexing(bookId: Long) {
        // The Job is not cancelled: a chapter already being read finishes, and indexBook returns
        // at the next chapter check. A book already sent to the queue still gets its job, which
        // stops before its first chapter.
        cancelledBooks.add(bookId)
        activeBooks.remove(bookId)
        Log.d(TAG, "Cancelled indexing for book $bookId")
    }


    companion object {
        private const val TAG = "ChapterIndexService"

        /**
         * Each pattern removes a whole element, tag and body, with a lazy match; the backreference
         * makes the closing tag name match the opening one. They run before the generic tag strip
         * so that the bodies go too.
         */
        private val noisePatterns = listOf(
            "(?is)<(nav|aside|footer|header|figure|table)[^>]*>.*?</\\1>",
            "(?is)<(script|style|head)[^>]*>.*?</\\1>",
            "(?is)<section[^>]*class=\"[^\"]*(footnote|noteref|toc)[^\"]*\"[^>]*>.*?</section>",
            "(?is)<div[^>]*class=\"[^\"]*(footnote|noteref|toc)[^\"]*\"[^>]*>.*?</div>",
            "(?is)<a[^>]*class=\"[^\"]*(footnote|noteref)[^\"]*\"[^>]*>.*?</a>"
        ).map { kotlin.text.Regex(it) }

        private val tagPattern = "<[^>]+>".toRegex()
        private val entityPattern = "&[^;]+;".toRegex()
        private val whitespacePattern = "\\s+".toRegex()
        /**
         * Matches a word that starts with an ASCII capital and has at least one more letter, and
         * also a run of such words joined by whitespace. For example, "Then Anna Karenina met
         * Levin" gives "Then", "Anna Karenina" and "Levin", and a lone "I" gives nothing.
         */
        private val capitalizedPhrasePattern = "\\b([A-Z][\\p{L}]+(?:[\\-''][A-Z][\\p{L}]+)?(?:\\s+[A-Z][\\p{L}]+)*)\\b".toRegex()

        /**
         * Example: "<p>Hi <script>x</script>&amp; bye</p>" loses the script element, then the p
         * tags, then the entity, and collapses to "Hi bye".
         */
        fun sanitizeText(text: String): String {
            var cleaned = text
            noisePatterns.forEach { pattern ->
                cleaned = pattern.replace(cleaned, " ")
            }
            cleaned = tagPattern.replace(cleaned, " ")
            // Entities are replaced with a space, not decoded: "a&amp;b" becomes "a b".
            cleaned = entityPattern.replace(cleaned, " ")
            return whitespacePattern.replace(cleaned, " ").trim()
        }
    }

    /**
     * The fields are mutable so that rebuildTermIndex can update the stats in place in its map.
     */
    data class TermStats(
        var count: Int,
        var firstChapterIdx: Int,
        var lastChapterIdx: Int
    )

    /** scheduleIndexing, under the name that refreshItemsContinuation calls. */
    fun schedule(book: Book) = scheduleIndexing(book)

    fun scheduleIndexing(book: Book) {
        /**
         * A book with neither a path nor a URI is dropped silently, without a status update.
         */
        if (book.filePath.isBlank() && book.fileUri.isNullOrBlank()) return
        /**
         * The job map is checked first, then add both tests and claims the id, so two calls for
         * the same book cannot both get past this line.
         */
        if (indexingJobs.containsKey(book.bookId) || !activeBooks.add(book.bookId)) {
            Log.d(TAG, "Index already queued or running for '${book.title}' (${book.bookId})")
            return
        }
        // Basic readability precheck
        val accessible = isFileAccessible(context, book.filePath, book.fileUri)
        if (!accessible) {
            Log.w(TAG, "Skipping index: no read permission for '${book.title}' (${book.bookId})")
            // The id is released so that a later call can retry once access is granted; the status
            // write runs asynchronously.
            activeBooks.remove(book.bookId)
            // Mark as permission-denied for the UI and skip queueing
            scope.launch {
                bookRepository.updateReadingProgress(
                    bookId = book.bookId,
                    status = "permission",
                    indexedChapters = 0,
                    totalChapters = 0
                )
            }
            return
        }
        scope.launch {
            // An earlier cancel is cleared so the rescheduled run is not stopped at its first
            // chapter. activeBooks is set before launch so waiting covers the time spent in the
            // queue.
            cancelledBooks.remove(book.bookId)
            indexQueue.send(book)
        }
    }

    private suspend fun indexBook(book: Book) {
        val bookId = book.bookId
        // Checked again because the file may have changed while the book waited in the queue.
        if (!isFileAccessible(context, book.filePath, book.fileUri)) {
            val identifier = if (!book.filePath.isNullOrBlank()) book.filePath else (book.fileUri ?: "")
            Log.w(TAG, "Book file missing or unreadable for indexing: $identifier")
            bookRepository.updateReadingProgress(bookId, status = "permission", indexedChapters = 0, totalChapters = 0)
            return
        }
        val file = if (!book.filePath.isNullOrBlank()) File(book.filePath) else null
        // A readable local path is tried first and the URI only after it; a URI that cannot be
        // made absolute, or any failed retrieve, ends in the "error" status.
        val asset = when {
            file != null && file.exists() && file.canRead() -> {
                assetRetriever.retrieve(file).getOrNull()
            }
            !book.fileUri.isNullOrBlank() -> {
                val absoluteUrl = Uri.parse(book.fileUri).toAbsoluteUrl()
                if (absoluteUrl != null) {
                    assetRetriever.retrieve(absoluteUrl).getOrNull()
                } else null
            }
            else -> null
        } ?: run {
            val identifier = if (!book.filePath.isNullOrBlank()) book.filePath else (book.fileUri ?: "")
            Log.w(TAG, "Failed to retrieve asset for $identifier")
            bookRepository.updateReadingProgress(bookId, status = "error", indexedChapters = 0, totalChapters = 0)
            return
        }

        val publication = publicationOpener.open(asset, allowUserInteraction = false).getOrNull()
        if (publication == null) {
            Log.w(TAG, "Failed to open publication for ${book.filePath}")
            // On this failure path the asset is closed here, since the finally block below only
            // covers an opened publication.
            asset.close()
            bookRepository.updateReadingProgress(bookId, status = "error", indexedChapters = 0, totalChapters = 0)
            return
        }

        try {
            val spine = publication.readingOrder
            val total = spine.size
            // An empty reading order counts as complete with 0 of 0 chapters.
            if (total == 0) {
                bookRepository.updateReadingProgress(bookId, status = "complete", indexedChapters = 0, totalChapters = 0)
                return
            }

            // Progress is storedCount plus newlyProcessed. Kept chapters add nothing because they
            // are already in storedCount; for example, 10 stored rows and a spine of 30 report
            // 10/30 until the first new insert gives 11/30.
            var storedCount = chapterRepository.countChapters(bookId)
            bookRepository.updateReadingProgress(
                bookId = bookId,
                status = "indexing",
                indexedChapters = storedCount,
                totalChapters = total
            )
            Log.d(TAG, "Book '${book.title}' ($bookId) indexing start: existing=$storedCount, totalSpine=$total")

            var newlyProcessed = 0
            var skippedEmpty = 0

            spine.forEachIndexed { index, link ->
                coroutineContext.ensureActive()
                
                // Check if indexing was cancelled for this book
                if (cancelledBooks.contains(bookId)) {
                    Log.d(TAG, "Indexing cancelled mid-progress for '${book.title}' ($bookId)")
                    // Returns from indexBook, not just from this chapter: the publication is still
                    // closed, but the status stays "indexing" and the term index is not rebuilt.
                    return
                }

                val existing = chapterRepository.getChapterByIndex(bookId, index)
                // A row is kept only if it has text and the same href; an empty row, for example
                // from a missing resource, is retried on every run.
                if (existing != null && existing.textLen > 0 && existing.href == link.href.toString()) {
                    Log.v(TAG, "Skipping already indexed chapter $index (${link.href})")
                    bookRepository.updateReadingProgress(
                        bookId = bookId,
                        status = "indexing",
                        indexedChapters = storedCount + newlyProcessed,
                        totalChapters = total
                    )
                    return@forEachIndexed
                }
                // A stored row that is not kept (empty, or a different href at this index, which
                // means the spine changed) is removed with every later one before reindexing, and
                // the rows left are counted again.
                if (existing != null) {
                    if (existing.href != link.href.toString()) Log.w(TAG, "Spine changed at chapter $index; reindexing from here")
                    chapterRepository.deleteChapterAt(bookId, index)
                    // Recounted so that progress does not include rows that were just deleted; if
                    // the delete removed k rows, storedCount drops by k.
                    storedCount = chapterRepository.countChapters(bookId)
                }

                // A missing resource still gets a row, so it counts toward finalCount, and its
                // zero length makes the next run try it again.
                val resource = publication.get(link) ?: run {
                    Log.w(TAG, "Chapter $index: resource not found, inserting empty chapter")
                    skippedEmpty++
                    val entity = ChapterEntity(
                        bookId = bookId,
                        chapterIdx = index,
                        href = link.href.toString(),
                        title = link.title,
                        textSanitized = "",
                        textLen = 0
                    )
                    chapterRepository.insertChapter(entity)
                    newlyProcessed++
                    Log.d(TAG, "Indexed '${book.title}' ($bookId) chapter=$index len=0 newProcessed=$newlyProcessed total=${storedCount + newlyProcessed}/$total")
                    bookRepository.updateReadingProgress(
                        bookId = bookId,
                        status = "indexing",
                        indexedChapters = storedCount + newlyProcessed,
                        totalChapters = total
                    )
                    return@forEachIndexed
                }
                
                val raw = withContext(Dispatchers.IO) {
                    // The resource is closed whether or not the read succeeds; bytes are decoded
                    // as UTF-8, and a failed read gives null and falls through to an empty row.
                    try { resource.read().getOrNull()?.toString(Charsets.UTF_8) } finally { resource.close() }
                } ?: run {
                    Log.w(TAG, "Chapter $index: failed to read resource, inserting empty chapter")
                    skippedEmpty++
                    null
                }

                val sanitized = raw?.let { sanitizeText(it) } ?: ""
                // A failed read already counted as skipped at the lines above, so this check
                // counts only text that sanitizes to nothing.
                if (raw != null && sanitized.isEmpty()) {
                    Log.v(TAG, "Chapter $index: empty after sanitization, inserting empty chapter")
                    skippedEmpty++
                }

                val entity = ChapterEntity(
                    bookId = bookId,
                    chapterIdx = index,
                    href = link.href.toString(),
                    title = link.title,
                    textSanitized = sanitized,
                    textLen = sanitized.length
                )

                chapterRepository.insertChapter(entity)
                newlyProcessed++
                Log.d(TAG, "Indexed '${book.title}' ($bookId) chapter=$index len=${sanitized.length} newProcessed=$newlyProcessed total=${storedCount + newlyProcessed}/$total")
                bookRepository.updateReadingProgress(
                    bookId = bookId,
                    status = "indexing",
                    indexedChapters = storedCount + newlyProcessed,
                    totalChapters = total
                )
            }

            // Counted from the repository rather than from the counters, so deletions during the
            // loop are reflected.
            val finalCount = chapterRepository.countChapters(bookId)
            // Runs before the final status write, so the book still shows "indexing" while terms
            // are rebuilt.
            rebuildTermIndex(bookId)
            // "partial" whenever fewer rows are stored than the reading order has entries.
            val status = if (finalCount >= total) "complete" else "partial"
            bookRepository.updateReadingProgress(
                bookId = bookId,
                status = status,
                indexedChapters = finalCount,
                totalChapters = total
            )
            Log.d(TAG, "Book '${book.title}' ($bookId) indexing complete: storedChapters=$finalCount spine=$total newProcessed=$newlyProcessed skippedEmpty=$skippedEmpty status=$status")
            if (status != "complete") {
                Log.w(TAG, "Indexing incomplete: finalCount=$finalCount < total=$total")
                Log.w(TAG, "  This can happen if chapters were deleted or if there's a mismatch between spine and stored chapters")
            }
        } catch (err: Exception) {
            Log.e(TAG, "Failed to index book $bookId", err)
            bookRepository.updateReadingProgress(
                bookId = bookId,
                status = "error",
                indexedChapters = 0,
                totalChapters = 0
            )
        } finally {
            publication.close()
        }
    }

    /**
     * Recomputes the mention list from all stored chapters of the book, not only from those
     * written in this run.
     */
    private suspend fun rebuildTermIndex(bookId: Long) {
        // Build mapping term -> stats from capitalized phrases in each chapter
        val chapters = chapterRepository.getChapters(bookId)
        if (chapters.isEmpty()) {
            // With no chapters left, the book's mentions are replaced with an empty list.
            chapterRepository.replaceEntityMentions(bookId, emptyList())
            return
        }

        // Insertion order is kept, and sortedByDescending is a stable sort, so terms with equal
        // counts stay in first-seen order.
        val termMap = LinkedHashMap<String, TermStats>()
        chapters.forEach { ch ->
            val m = capitalizedPhrasePattern.toPattern().matcher(ch.textSanitized)
            // Lazily yields group 1 of each match, one phrase at a time.
            val it = iterator<String> {
                while (m.find()) yield(m.group(1))
            }
            val chIdx = ch.chapterIdx
            while (it.hasNext()) {
                val term = it.next()
                val stats = termMap[term]
                if (stats == null) {
                    termMap[term] = TermStats(count = 1, firstChapterIdx = chIdx, lastChapterIdx = chIdx)
                } else {
                    stats.count += 1
                    // Min and max are used so that first and last do not depend on the order
                    // getChapters returns. Example: "Anna" twice in chapter 2 and once in chapter
                    // 5 gives count 3, first 2 and last 5.
                    if (chIdx < stats.firstChapterIdx) stats.firstChapterIdx = chIdx
                    if (chIdx > stats.lastChapterIdx) stats.lastChapterIdx = chIdx
                }
            }
        }

        // Keep terms seen at least twice, limited to the top 200 by count
        val top = termMap.entries
            .filter { it.value.count >= 2 }
            .sortedByDescending { it.value.count }
            .take(200)

        // Each kept term becomes one row; a term seen only once was dropped above, even if it
        // appears in a late chapter.
        val mentions = top.map { (term, stats) ->
            EntityMentionEntity(
                id = 0L,
                bookId = bookId,
                name = term,
                mentionCount = stats.count,
                firstChapterIdx = stats.firstChapterIdx,
                lastChapterIdx = stats.lastChapterIdx
            )
        }

        // The whole list for the book is passed in a single call.
        chapterRepository.replaceEntityMentions(bookId, mentions)
    }
}
