/*
 * Answers a reader's question about who a named character is. run() collects passages that mention
 * the name, checks whether enough text was found, and then either builds an offline answer or asks
 * a remote AI service. Results, banner text and the loading flag are written into shared state on
 * ReaderViewModel rather than returned. Snippets from earlier books of the series are dropped
 * unless the user is entitled, and that filtered set feeds the content check, the offline answer
 * and the AI request alike. Every exit, including early returns and errors, passes through a
 * finally block that clears the loading flag and the pending lookup.
 */
package app.reader

import android.util.Log
import app.backup.AnalyticsEvent
import app.widget.TextFingerprint
import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.services.EdgeFunctionRequest
import java.util.regex.Pattern
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Holds everything one lookup needs; the offline, AI-enabled and limit flags are captured by the
 * caller rather than read from the view model here.
 */
class WhoIsLookupCoroutine(
    private val viewModel: ReaderViewModel,
    private val publication: Publication,
    private val characterName: String,
    private val locator: Locator?,
    private val currentBook: Book,
    private val isOffline: Boolean,
    private val isTempAiEnabled: Boolean?,
    private val isAiLimitReached: Boolean
) {
    suspend fun run() {
            // The flag is set before the try block so that the finally block always clears it,
            // even when the null-locator return below fires.
            viewModel.isAiLoading.value = true
            val startTime = System.currentTimeMillis()
            try {
                // A null locator returns from run() right here, before any scan; finally still
                // runs. Each scan stage is forwarded to setLookupPhase for progress display.
                val snippets = viewModel.characterScanner.scanWhoIs(
                    publication = publication,
                    name = characterName,
                    locator = locator ?: return,
                    bookId = currentBook.bookId,
                    seriesId = currentBook.seriesId,
                    seriesName = currentBook.seriesName,
                    seriesIndex = currentBook.seriesIndex,
                    maxSnippets = 100,
                    perSourceLimit = 10,
                    minSnippets = 5
                ) { stage -> viewModel.setLookupPhase(stage) }
                val currentBookSnippets = snippets.currentBookSnippets
                // Each earlier-book snippet is prefixed with its book title, so ("Book A",
                // ["text"]) becomes "Book A: text"; a blank title leaves the snippet unchanged.
                val previousBooksSnippets = snippets.previousBooksSnippets.flatMap { (bookTitle, bookSnippets) ->
                    bookSnippets.map { snippet ->
                        if (bookTitle.isNotBlank()) "$bookTitle: $snippet" else snippet
                    }
                }

                val isEntitled = viewModel.aiEntitled.value
                // Snippets from earlier books of the series are only used for entitled users.
                val allowedPreviousBooksSnippets = if (isEntitled) previousBooksSnippets else emptyList()
                val allSnippets = currentBookSnippets + allowedPreviousBooksSnippets
                val totalChars = allSnippets.sumOf { it.length }

                // Both limits must hold: 6 snippets totalling 450 characters fail, while 5
                // snippets totalling 500 pass.
                val hasEnoughContent = allSnippets.size >= 5 && totalChars >= 500
                Log.d("WhoIs", "Gating check: current=${currentBookSnippets.size}, previous=${previousBooksSnippets.size}, totalChars=$totalChars, hasEnough=$hasEnoughContent")

                // Checked before the content check, which would also reject an empty list, so that
                // having no mentions at all gets its own message.
                if (allSnippets.isEmpty()) {
                    Log.d("WhoIs", "GATE: No snippets - returning early")
                    viewModel.aiResult.value = "No previous mentions of $characterName in this book yet. Keep reading to find out more about them!"
                    return
                }
                if (!hasEnoughContent) {
                    Log.d("WhoIs", "GATE: Not enough content - returning early")
                    viewModel.aiResult.value = "Not much about $characterName yet. Keep reading to learn more!"
                    return
                }
                if (isOffline) {
                    Log.d("WhoIs", "OFFLINE: returning local profile without Recall AI:")
                    // The offline path builds the answer locally from the same filtered snippets
                    // and never reaches the AI call.
                    viewModel.aiResult.value = viewModel.buildOfflineAnswer(
                        subject = characterName,
                        currentBookSnippets = currentBookSnippets,
                        seriesSnippets = allowedPreviousBooksSnippets,
                        fullSeries = viewModel.aiEntitled.value
                    )
                    // Banner explaining why the answer was produced offline.
                    val aiWouldRun = isTempAiEnabled ?: !viewModel.isAiDisabled()
                    // Branch order matters: a reached limit wins over the online and upgrade
                    // hints, and null clears the banner.
                    viewModel.sessionAlias.value = when {
                        isAiLimitReached -> "AI limit reached. Showing offline."
                        aiWouldRun && viewModel.aiEntitled.value -> "Offline: Go online for AI context."
                        aiWouldRun && !viewModel.aiEntitled.value -> "Offline: Upgrade to Pro for AI context."
                        else -> null
                    }
                    // The offline timing is tagged with "(offline)" and keyed by the book's own
                    // bookId, not by the hash that the online path computes.
                    viewModel.analyticsService.logResponseTime(
                        AnalyticsEvent.LOOKUP_WHO,
                        "$characterName (offline)",
                        currentBook.bookId.toString(),
                        System.currentTimeMillis() - startTime
                    )
                    return
                }
                Log.d("WhoIs", "GATE PASSED: Calling AI")
                // Paragraph extraction runs on the IO dispatcher; a null locator yields an empty
                // context.
                val bookContext = withContext(Dispatchers.IO) {
                    extractParagraphCoroutine(publication, locator ?: return@withContext "")
                }
                // Each signature value is written in base 16 and the results are joined without
                // separators; blank context sends no fingerprint.
                val contentFingerprint = if (bookContext.isNotBlank()) {
                    with(TextFingerprint) { bookContext.minHashSignature() }.joinToString("") { it.toString(16) }
                } else null
                val conceptSlug = with(TextFingerprint) { bookContext.keywordSlug() }

                val isbn = currentBook.isbn
                // Title and author are lowercased and stripped to a-z0-9, so "Dune|Frank Herbert"
                // becomes "dunefrankherbert" before hashing. toUInt avoids a minus sign, and a
                // 32-bit value is at most 8 hex digits.
                val bookId = (currentBook.title + "|" + currentBook.author)
                    .lowercase()
                    .replace(Pattern.compile("[^a-z0-9]").toRegex(), "")
                    .hashCode()
                    .toUInt()
                    .toString(16)
                    .take(8)
                Log.d("ReaderViewModel", "WhoIs: isbn=${isbn ?: "null"}, bookId=$bookId, fp=$contentFingerprint ($conceptSlug)")

                val aiResponse = viewModel.aiService.callEdgeFunction(
                    EdgeFunctionRequest(
                        action = "who-is",
                        title = currentBook.title,
                        author = currentBook.author,
                        name = characterName,
                        snippets = currentBookSnippets,
                        previousBookSnippets = allowedPreviousBooksSnippets.takeIf { it.isNotEmpty() },
                        isbn = isbn,
                        bookId = bookId,
                        fingerprint = contentFingerprint
                    )
                )
                // Entitlement from the server is applied only for a logged-in session and only
                // when the response carries one.
                if (viewModel.sessionManager.isLoggedIn()) {
                    aiResponse.entitlement?.let { viewModel.sessionManager.updateServerVerification(it.plan, it.verified) }
                }

                // Anonymous users get the "anon_taste_used" flag set, logged-in users without
                // entitlement have the action counted, and entitled users are not tracked.
                if (!viewModel.sessionManager.isLoggedIn()) {
                    viewModel.freeTierManager.prefs.edit().putBoolean("anon_taste_used", true).apply()
                } else if (!viewModel.aiEntitled.value) {
                    viewModel.recordAiActionUsage()
                }

                viewModel.aiResult.value = aiResponse.response
                viewModel.pendingLocator = aiResponse.requestId
                viewModel.markSagaMemory(currentBook)
                viewModel.analyticsService.logResponseTime(
                    AnalyticsEvent.LOOKUP_WHO,
                    characterName,
                    bookId,
                    System.currentTimeMillis() - startTime
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                viewModel.aiResult.value = viewModel.toUserMessage(e, "Failed to get character info. Please try again.")
            } finally {
                viewModel.isAiLoading.value = false
                viewModel.clearLookup()
            }
    }
}
