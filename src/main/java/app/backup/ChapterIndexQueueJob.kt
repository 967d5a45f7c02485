package app.backup

import android.util.Log
import com.renvalor.reader.domain.model.Book
import kotlinx.coroutines.sync.withLock

private const val TAG = "ChapterIndexService"

class ChapterIndexQueueJob(
    private val service: ChapterIndexService,
    private val initialChapter: Book
) {
    suspend fun run() {
        service.indexMutex.withLock {
            val bookId = initialChapter.bookId
            val title = initialChapter.title
            
            // add returns false if the book is already present. Under the index mutex, check
            // and send cannot interleave between jobs.
            if (!service.activeBooks.add(bookId)) {
                Log.d(TAG, "Index already queued or running for '$title' ($bookId)")
                return
            }
            
            Log.d(TAG, "Queued chapter index for '$title' ($bookId)")
            // The send happens while the index mutex is still held.
            service.indexQueue.send(initialChapter)
        }
    }
}
