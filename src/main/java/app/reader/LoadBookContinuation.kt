/*
 * Loads one book into the reader: it fetches the stored record, picks layout preferences, checks
 * file access, opens the file as a Readium publication and restores the saved reading position. It
 * then optionally starts a reading session and shows either a recap or a resume card. Order
 * matters here. The current locator must be set before the session's start location is formatted.
 * The new session id must be stored before recent sessions are filtered, so the session just
 * started is never shown as the previous one. Results reach the UI only through the view model's
 * state values.
 */
package app.reader

import android.net.Uri
import android.util.Log
import com.renvalor.reader.domain.model.LayoutPreferences
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.toAbsoluteUrl
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import account.isFileAccessible

/**
 * Every early return sets _errorMessage first, and the finally block clears _isLoading on every path,
 * including thrown exceptions.
 */
internal suspend fun ReaderViewModel.loadBook() {
    _isLoading.value = true
    try {
        val book = bookRepository.getBook(bookId)
        if (book == null) {
            _errorMessage.value = "Book not found"
            _isLoading.value = false
            return
        }
        var preferences = book.layoutPreferences
        _book.value = book
        // Saved global preferences replace the book's own unless they are only the defaults.
        if (isGlobalLayoutEnabled()) {
            val globalPreferences = LayoutPreferences.fromJsonString(readerPrefs.getString("global_layout_preferences", null))
                .takeIf { it != LayoutPreferences.DEFAULT }
            if (globalPreferences != null) {
                preferences = globalPreferences
            }
        }
        _layoutPreferences.value = preferences

        // A blank saved title becomes null, so the session label at the start of the session falls
        // back to the formatted location.
        initialChapterTitle = book.lastChapterTitle?.takeIf { !it.isBlank() }
        _currentChapterTitle.value = initialChapterTitle
        prepareBook(book)
        analyticsService.startSession(bookId.toString())

        // A blank path gives no File at all, so only the URI can supply the book.
        val file = book.filePath.takeIf { !it.isBlank() }?.let { File(it) }
        val hasReadableFile = file != null && file.exists() && file.canRead()
        val fileUri = book.fileUri
        val hasFileUri = fileUri != null && !fileUri.isBlank()

        // Preparation and the analytics session have already started by this point, so they still
        // run when access fails here.
        if (!isFileAccessible(appContext, book.filePath, book.fileUri)) {
            _errorMessage.value = "Missing file access. Re-import this book to restore access."
            _isLoading.value = false
            return
        }
        // The comparison ignores case, so "COMPLETE" also skips scheduling, while any other
        // status, including null, schedules indexing.
        if (!book.chapterIndexStatus.equals("complete", ignoreCase = true)) {
            chapterIndexService.scheduleIndexing(book)
        }

        val httpClient = DefaultHttpClient()
        val assetRetriever = AssetRetriever(appContext.contentResolver, httpClient)
        // A readable local file takes priority over the URI, and a URI that cannot become an
        // absolute URL yields a null asset.
        val asset: Asset? = when {
            hasReadableFile -> assetRetriever.retrieve(file!!).getOrNull()
            hasFileUri -> Uri.parse(book.fileUri).toAbsoluteUrl()?.let { url ->
                assetRetriever.retrieve(url).getOrNull()
            }
            else -> null
        }
        if (asset == null) {
            _errorMessage.value = "Could not retrieve book asset"
            _isLoading.value = false
            return
        }

        val parser = DefaultPublicationParser(appContext, httpClient, assetRetriever, null)
        val opener = PublicationOpener(parser)
        val publication = opener.open(asset, allowUserInteraction = false).getOrNull()
        // The asset is closed only on this failure path, before the error is reported.
        if (publication == null) {
            asset.close()
            _errorMessage.value = "Could not open book"
            _isLoading.value = false
            return
        }
        _publication.value = publication

        val lastLocation = book.lastLocation
        if (lastLocation != null) {
            try {
                // Malformed JSON is logged and swallowed, which leaves the locator unset. In auto
                // mode a blank location then skips startSession, yet the session is still marked
                // active.
                val locator = Locator.fromJSON(JSONObject(lastLocation))
                _initialLocator.value = locator
                _currentLocator.value = locator
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        cachedCanUseAI = canUseAiInSession()

        // The pending-recall check runs on the IO dispatcher and decides below whether the recap
        // may appear.
        val hasPending = withContext(Dispatchers.IO) { hasPendingRecallCoroutine(this@loadBook, book) }
        Log.d(
            "ReaderViewModel",
            "loadBook: sessionMode=" + book.sessionMode + ", cachedCanUseAI=" + cachedCanUseAI + ", hasPending=" + hasPending
        )

        // Only the exact, case-sensitive string "auto" starts a session, so "Auto" or null
        // disables it.
        if (book.sessionMode != "auto") {
            _isSessionActive.value = false
        } else {
            val location = ReaderViewModel.formatLocation(_currentLocator.value)
            if (!location.isBlank()) {
                val sessionId = sessionRepository.startSession(bookId, location, System.currentTimeMillis())
                _sessionId.value = sessionId
                _sessionStartTime.value = System.currentTimeMillis()
                sessionStartLocation = location
                sessionStartLabel = initialChapterTitle ?: location
            }
            _isSessionActive.value = true
        }

        // The recap appears only without a pending session. Its end location comes from the most
        // recent session other than the one just started and is null if there is none.
        if (!hasPending && !book.lastRecallSummary.isNullOrBlank()) {
            _recapMessage.value = book.lastRecallSummary
            _lastSessionSummaryTime.value = book.lastRecallTime
            // Both branches fetch two sessions, so that after the one just started is excluded,
            // the previous session can still be found.
            val sessions = sessionRepository.getRecentSessions(book.bookId, 2)
            _lastSessionEndLocation.value = sessions.firstOrNull { it.id != _sessionId.value }?.endCfi
            _showRecap.value = true
            _currentChapterTitle.value = book.lastChapterTitle
        } else {
            // Without a recap, the "Welcome Back" card shows the text of the last session before this one.
            sessionRepository.getRecentSessions(book.bookId, 2).firstOrNull { it.id != _sessionId.value && !it.sessionText.isNullOrBlank() }
                ?.let { resumeCard.value = ResumeCard(book.lastChapterTitle, it.sessionText!!.split("\n\n").filter(String::isNotBlank), it.endTime ?: it.startTime) }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled load is not reported as a loading error by
        // the catch below.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        // When the exception has no message, the text ends in "null".
        _errorMessage.value = "Error loading book: " + e.message
    } finally {
        _isLoading.value = false
    }
}
