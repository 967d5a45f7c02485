/*
 * Holds one stored book row as flat fields and turns it into the domain Book through toBook. Only
 * two fields are converted on the way. The storage type name is resolved to an ImportSource, and
 * the layout settings text is parsed by LayoutPreferences. Every other property is passed through
 * unchanged, and the entity keeps no state beyond its immutable values.
 */
package app.book.entity

import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.domain.model.LayoutPreferences
import storage.ImportSource

/**
 * As a data class, equals, hashCode and copy cover all thirty-two properties, so two rows that
 * differ only in a timestamp such as lastReadTime compare unequal.
 */
data class BookEntity(
    val id: Long,
    val title: String,
    val author: String,
    val isbn: String?,
    val publisher: String?,
    val publishedYear: Int?,
    val coverPath: String?,
    val filePath: String,
    val fileUri: String?,
    val storageType: String,
    val calibreBookId: String?,
    val importKey: String?,
    val epubHash: String?,
    val bookUid: String?,
    val lastLocation: String?,
    val lastReadTime: Long?,
    val addedTime: Long,
    val lastRecallLocator: String?,
    val lastRecallSummary: String?,
    val lastRecallTime: Long?,
    val progressUpdatedAt: Long,
    val aiEnabled: Boolean,
    val sessionMode: String,
    val seriesId: String?,
    val seriesName: String?,
    val seriesIndex: Float?,
    val pendingSeriesLookup: Boolean,
    val layoutSettings: String?,
    val chapterIndexStatus: String,
    val chapterIndexProgress: Int,
    val chapterIndexTotal: Int,
    val chapterIndexUpdatedAt: Long?
) {
    /**
     * Matching ignores case, so a stored "app_copy" resolves to ImportSource.APP_COPY; firstOrNull
     * returns the first entry in declaration order whose name matches.
     */
    fun toBook(): Book {
        // Unknown storage types fall back to APP_COPY.
        val source = ImportSource.entries.firstOrNull { it.name.equals(storageType, ignoreCase = true) } ?: ImportSource.APP_COPY
        // A null or unparseable layoutSettings yields whatever LayoutPreferences.fromJsonString
        // produces for that input; no check is made here.
        val layout = LayoutPreferences.fromJsonString(layoutSettings)
        // The id field becomes bookId, while sessionMode and chapterIndexStatus stay raw strings
        // rather than being resolved like storageType.
        return Book(
            bookId = id,
            title = title,
            author = author,
            isbn = isbn,
            publisher = publisher,
            publishedYear = publishedYear,
            coverPath = coverPath,
            filePath = filePath,
            fileUri = fileUri,
            storageType = source,
            calibreBookId = calibreBookId,
            importKey = importKey,
            epubHash = epubHash,
            bookUid = bookUid,
            lastLocation = lastLocation,
            lastReadTime = lastReadTime,
            addedTime = addedTime,
            lastRecallLocator = lastRecallLocator,
            lastRecallSummary = lastRecallSummary,
            lastRecallTime = lastRecallTime,
            progressUpdatedAt = progressUpdatedAt,
            aiEnabled = aiEnabled,
            sessionMode = sessionMode,
            seriesId = seriesId,
            seriesName = seriesName,
            seriesIndex = seriesIndex,
            pendingSeriesLookup = pendingSeriesLookup,
            layoutPreferences = layout,
            chapterIndexStatus = chapterIndexStatus,
            chapterIndexProgress = chapterIndexProgress,
            chapterIndexTotal = chapterIndexTotal,
            chapterIndexUpdatedAt = chapterIndexUpdatedAt
        )
    }
}
