package app.reader

import org.readium.r2.shared.publication.Locator

/**
 * An AI action parked until the reader signs in or gains AI access; it is dropped when [bookId]
 * is not the open book's.
 */
sealed class PendingAiAction {
    abstract val bookId: Long
}

data class PendingExplain(
    override val bookId: Long,
    val text: String
) : PendingAiAction()

data class PendingWhoIs(
    override val bookId: Long,
    val name: String,
    val locator: Locator?
) : PendingAiAction()

/** The selection's actions (TutorialStepAction) name the parked look-up and explanation so. */
internal fun LocatorKey(key: String, locator: Locator?, bookId: Long) = PendingWhoIs(bookId, key, locator)
internal fun ExplainRequest(text: String, bookmarkId: Long) = PendingExplain(bookmarkId, text)

/** A recall's summary and place waiting to be shown: ReaderEventHandler keeps one, BookStateUpdater shows it. */
class PendingRecallDisplay(@JvmField val summary: String, @JvmField val locator: String?)

data class PendingRecap(
    override val bookId: Long
) : PendingAiAction()
