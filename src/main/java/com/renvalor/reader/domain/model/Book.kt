package com.renvalor.reader.domain.model

import app.book.entity.BookEntity
import org.json.JSONObject
import storage.ImportSource
import kotlin.math.roundToInt

data class Book(
    val bookId: Long,
    val title: String,
    val author: String,
    val isbn: String?,
    val publisher: String?,
    val publishedYear: Int?,
    val coverPath: String?,
    val filePath: String,
    val fileUri: String?,
    val storageType: ImportSource,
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
    val layoutPreferences: LayoutPreferences,
    val chapterIndexStatus: String,
    val chapterIndexProgress: Int,
    val chapterIndexTotal: Int,
    val chapterIndexUpdatedAt: Long?
) {
    /** This book with another last recall (its place, summary and time); Java can't call copy's defaults. */
    fun withLastRecall(locator: String?, summary: String?, time: Long?) =
        copy(lastRecallLocator = locator, lastRecallSummary = summary, lastRecallTime = time)

    /** The row form of this book: the storage type by name and the layout as JSON. */
    fun toEntity(): BookEntity = BookEntity(
        bookId, title, author, isbn, publisher, publishedYear, coverPath, filePath, fileUri, storageType.name,
        calibreBookId, importKey, epubHash, bookUid, lastLocation, lastReadTime, addedTime, lastRecallLocator,
        lastRecallSummary, lastRecallTime, progressUpdatedAt, aiEnabled, sessionMode, seriesId, seriesName,
        seriesIndex, pendingSeriesLookup, layoutPreferences.toJsonString(), chapterIndexStatus, chapterIndexProgress,
        chapterIndexTotal, chapterIndexUpdatedAt
    )

    /** The stored locator as JSON; null when there is none or it is malformed. */
    private val lastLocator: JSONObject?
        get() = lastLocation?.let { runCatching { JSONObject(it) }.getOrNull() }

    /** The chapter title of the stored locator, null when it has none. */
    val lastChapterTitle: String?
        get() = lastLocator?.optString("title")?.takeIf { it.isNotEmpty() }

    // Reading progress in percent, taken from the stored locator's "totalProgression".
    val progressPercent: Int?
        get() {
            // Malformed JSON or a locator without a "locations" object yields null instead of
            // throwing.
            val locations = lastLocator?.optJSONObject("locations")
            val total = locations?.optDouble("totalProgression", -1.0) ?: -1.0
            // A missing "totalProgression" falls back to -1.0 and so gives null. Otherwise the
            // fraction is rounded to a clamped percent: 0.456 becomes 46, and 1.2 becomes 100.
            return if (total >= 0) (total * 100).roundToInt().coerceIn(0, 100) else null
        }
}
