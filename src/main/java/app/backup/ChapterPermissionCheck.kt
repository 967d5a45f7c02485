package app.backup

import com.renvalor.reader.domain.model.Book

internal class ChapterPermissionCheck(
    private val service: ChapterIndexService,
    private val book: Book,
) {
    suspend fun run() {
        // Stores "permission" in place of a CFI and resets both progress values to zero.
        service.bookRepository.updateReadingProgress(
            book.bookId,
            startCfi = "permission",
            chapterProgress = 0,
            totalProgress = 0,
        )
    }
}
