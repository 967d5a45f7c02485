package app.backup

import com.renvalor.reader.domain.model.Book

internal class ChapterPermissionCheck(
    private val service: ChapterIndexService,
    private val book: Book,
) {
    suspend fun run() {
        // Stores the "permission" status and resets both chapter counts to zero.
        service.bookRepository.updateReadingProgress(
            book.bookId,
            status = "permission",
            indexedChapters = 0,
            totalChapters = 0,
        )
    }
}
