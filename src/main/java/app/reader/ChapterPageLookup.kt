package app.reader

/**
 * Looks up the chapter of [bookId] whose href equals [targetId] and publishes
 * its text length (0 when no chapter matches).
 */
internal class ChapterPageLookup(
    private val viewModel: ReaderViewModel,
    private val bookId: Long,
    private val targetId: String,
) {
    suspend fun run() {
        val chaptersList = viewModel.chapterRepository.getChapters(bookId)
        val targetItem = chaptersList.firstOrNull { it.href == targetId }
        // The first chapter with a matching href wins; with no match the offset is set to 0, not
        // left unchanged.
        val zeroCount = targetItem?.textLen ?: 0
        viewModel.chapterCharOffset.value = zeroCount
    }
}
