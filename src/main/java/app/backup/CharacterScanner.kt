/*
 * Finds short text passages that mention a character name, so the caller can explain who that
 * character is. The main path is scanWhoIs. It builds patterns with buildPatterns, then collects
 * snippets from the current book through scanCurrentBook. That step uses the chapter index when
 * isIndexReady allows it, otherwise it falls back to a plain EPUB scan. When too few snippets turn
 * up, it adds series recalls from searchSeriesSnippets and earlier books from scanPreviousBooks.
 * All these sources draw on one snippet count and one character budget, which shrink from source
 * to source. scanReadingOrder is a separate whole-book scan that first counts token frequencies
 * with countFrequencies, and sentence ranges are cached in BookPatterns.cache, which is shared and
 * locked per access.
 */
package app.backup

import android.content.Context
import android.net.Uri
import android.util.Log
import app.book.entity.ChapterSearchRow
import java.io.File
import java.text.BreakIterator
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import app.repo.BookRepository
import app.repo.ChapterRepository
import app.repo.ReadingSessionRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.repo.ReadingSession
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.resource.Resource
import org.readium.r2.shared.util.toAbsoluteUrl
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

/**
 * The context is used only to open earlier series books from a file or URI. The repositories
 * supply book records, indexed chapter rows, entity mentions and reading-session summaries.
 */
internal class CharacterScanner(
    private val sessionRepository: ReadingSessionRepository,
    private val bookRepository: BookRepository,
    private val chapterRepository: ChapterRepository,
    private val context: Context,
) {
    private val stopwords by lazy { BookPatterns.stopWords }

    private val wordTokenizer by lazy { BookPatterns.separatorPattern }
    private val tokenTokenizer by lazy { BookPatterns.nonWordPattern }
    private val sentenceTokenizer by lazy { BreakIterator.getSentenceInstance(Locale.US) }

    /**
     * Scans the whole reading order for context snippets around the name.
     * With several name tokens, only tokens rarer than [maxTokenFrequency] are searched for.
     */
    suspend fun scanReadingOrder(
        publication: Publication,
        name: String,
        maxSnippets: Int,
        maxChars: Int,
        maxTokenFrequency: Int,
    ): List<String> {
        // Returns before any chapter is read, so with a zero budget the full-book frequency pass
        // below is skipped as well.
        if (maxSnippets <= 0 || maxChars <= 0) return emptyList()
        // Pieces shorter than 2 characters are dropped, so a name made only of single letters
        // gives an empty list and the scan returns nothing.
        val query = tokenize(name)
        if (query.isEmpty()) return emptyList()
        // Reads every chapter once to count the tokens, before the snippet pass below reads them
        // again. This call sits outside the per-chapter try, so an exception raised while counting
        // reaches the caller.
        val frequencies = countFrequencies(publication, query)

        // These are the same tokens as query, since tokenize has no side effects.
        val tokens = tokenize(name)
        val patterns = if (tokens.isEmpty()) {
            val never = Regex("(?!)")
            NameSearchPatterns(never, never)
        } else if (tokens.size != 1) {
            // Lowercases the keys so each lookup matches whatever case the token was typed in.
            val lowerFrequencies = frequencies.mapKeys { it.key.lowercase() }
            val rareTokens = tokens.filter {
                val count = lowerFrequencies[it.lowercase()] ?: 0
                count >= 0 && count < maxTokenFrequency
            }
            val alternation = (if (rareTokens.isNotEmpty()) rareTokens else listOf(tokens.first()))
                .joinToString("|") { Pattern.quote(it) }
            // stripHtml has already turned every whitespace run, newlines included, into one
            // space, so the dots here can span the whole chapter. Each match keeps at most 250
            // characters on either side of the mention. Because findAll does not overlap matches,
            // a second mention inside a match's trailing context does not get its own snippet.
            val contextRegex = Regex(".{0,250}(?:$alternation).{0,250}", RegexOption.IGNORE_CASE)
            // Without rare tokens, every token has to appear in the snippet.
            val validators = if (rareTokens.isEmpty()) {
                // Word boundaries stop a token from matching inside a longer word, so "Ann" does
                // not match within "Anne".
                tokens.map { Regex("\\b" + Pattern.quote(it) + "\\b", RegexOption.IGNORE_CASE) }
            } else {
                emptyList()
            }
            NameSearchPatterns(Regex(alternation, RegexOption.IGNORE_CASE), contextRegex, validators)
        } else {
            // A single token is matched as a whole word, both to find mentions and to build the
            // context window.
            val word = "\\b" + Pattern.quote(tokens.first()) + "\\b"
            val contextRegex = Regex(".{0,250}(?:$word).{0,250}", RegexOption.IGNORE_CASE)
            NameSearchPatterns(Regex(word, RegexOption.IGNORE_CASE), contextRegex)
        }

        val results = ArrayList<String>()
        val chapterCount = publication.readingOrder.size
        if (chapterCount == 0) return emptyList()
        // remaining is the character budget still free; each accepted snippet lowers it by its
        // length.
        var remaining = maxChars
        for (index in 0 until chapterCount) {
            // Stops as soon as either the snippet count or the character budget is used up, before
            // the next chapter is read.
            if (results.size >= maxSnippets || remaining <= 0) break
            val link = publication.readingOrder.getOrNull(index) ?: continue
            try {
                val resource = publication.get(link) ?: continue
                // A chapter that cannot be read or decoded is skipped rather than ending the scan.
                val text = readText(resource) ?: continue
                val plain = stripHtml(text)
                if (plain.isEmpty()) continue
                val validators = patterns.validationRegexes
                // Collects every match in the chapter at once; the limits are applied while
                // walking the list.
                val matches = patterns.snippetRegex.findAll(plain).toList()
                Log.d("CharacterScanner", "  Full scan chapter=$index matches=${matches.size}")
                for (match in matches) {
                    if (results.size >= maxSnippets || remaining <= 0) break
                    val snippet = stripTagsOnly(match.value)
                    // A snippet that does not fit the remaining budget is skipped, not treated as
                    // the end, so a shorter one later can still fit. For example, with
                    // remaining=300, a 420-character snippet is skipped, then a 200-character one
                    // is taken and remaining becomes 100.
                    if (snippet.isBlank() || snippet.length > remaining) continue
                    // When validators are present, every token must appear as a whole word in the
                    // snippet itself, not only somewhere in the chapter.
                    if (validators.isNotEmpty() && !validators.all { it.containsMatchIn(snippet) }) continue
                    results.add(snippet)
                    remaining -= snippet.length
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops. The generic catch below would
                // otherwise swallow it.
                throw e
            } catch (e: Exception) {
                // Any other failure only drops this chapter; the results gathered so far are kept.
                Log.w("CharacterScanner", "Failed to scan chapter $index: ${e.message}")
            }
        }
        return results
    }

    /** A chapter's text, read off the main thread; the resource is closed once read. */
    private suspend fun readText(resource: Resource): String? = withContext(Dispatchers.IO) {
        // A failed read becomes null through getOrNull, and the bytes are decoded as UTF-8. The
        // finally block closes the resource even when reading throws.
        try { resource.read().getOrNull()?.decodeToString() } finally { resource.close() }
    }

    /** Remove HTML tags, collapse whitespace and trim. */
    private fun stripTagsOnly(html: String): String {
        // Tags are removed with no space put in their place. Snippets that already went through
        // stripHtml have no tags left, so here this mainly tidies whitespace; on recall summaries
        // and indexed text it also removes tags.
        return html.replace(Regex("<[^>]+>"), "")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /** Replace HTML tags and entities with spaces, collapse whitespace and trim. */
    fun stripHtml(html: String): String {
        // Tags and entities become spaces, so "Tom&nbsp;Jones" reads "Tom Jones". Offsets no
        // longer match the source HTML.
        return html
            .replace(Regex("<[^>]+>"), " ")
            .replace(Regex("&[^;]+;"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Jaccard similarity between two sets: |A ∩ B| / |A ∪ B|.
     * Returns 0.0-1.0 where 1.0 = identical sets.
     */
    fun jaccardSimilarity(a: Set<String>, b: Set<String>): Double {
        // An empty set on either side gives 0.0 by definition. For example, {a,b,c} against
        // {b,c,d} shares 2 items in a union of 3+3-2=4, so the result is 0.5.
        if (a.isEmpty() || b.isEmpty()) return 0.0
        val intersection = a.count { it in b }.toDouble()
        val union = (a.size + b.size - intersection).toDouble()
        return if (union == 0.0) 0.0 else intersection / union
    }

    /** Split a name into trimmed tokens of at least 2 characters, treating apostrophes as separators. */
    fun tokenize(text: String): List<String> {
        // Straight and curly apostrophes both become spaces, so an apostrophe splits a name into
        // separate pieces before the separator split.
        val normalized = text.trim()
            .replace(Regex("['\u2019]"), " ")
        // The pieces are split on BookPatterns.separatorPattern, and any piece shorter than 2
        // characters is thrown away.
        return BookPatterns.separatorPattern.split(normalized).map { it.trim() }.filter { it.length >= 2 }
    }

    /** Lowercase the text and collect its distinct tokens of at least 3 characters. */
    fun tokenizeLongWords(text: String): Set<String> {
        // Lowercases with a fixed locale so the result does not depend on the device language.
        // Returning a set removes repeated words, which the Jaccard overlap in the diversity pass
        // relies on.
        val tokens = BookPatterns.nonWordPattern.split(text.lowercase(Locale.US))
        return tokens.filter { it.length >= 3 }.toSet()
    }

    /**
     * Build regex patterns for a name.
     * Tokenizes the name, normalizes diacritics for matching,
     * and creates patterns with optional possessive suffixes.
     */
    fun buildPatterns(name: String): NameSearchPatterns {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) {
            // "(?!)" is an empty negative lookahead, which can never match. A blank name therefore
            // finds nothing instead of matching everywhere.
            val never = Regex("(?!)")
            return NameSearchPatterns(never, never)
        }
        // Splitting on whitespace runs and joining with single spaces makes "Mary   Jane" the same
        // as "Mary Jane".
        val parts = trimmed.split(Regex("\\s+"))
            .filter { it.isNotBlank() }
        val joined = parts.joinToString(" ")

        // NFKD splits accented letters into a base letter and a combining mark, and the marks are
        // then removed, so "Zoë" becomes "Zoe". The regexes below are built from these stripped
        // parts, while the exact-phrase search expression keeps joined as it was typed.
        val normalizedParts = Normalizer.normalize(
            joined, Normalizer.Form.NFKD
        ).replace(Regex("\\p{Mn}+"), "")
            .split(" ")
            .map { it.trim() }
            .filter { it.length >= 2 }

        // This is reached when every part is shorter than 2 characters after normalization, for
        // example a name made only of initials.
        if (normalizedParts.isEmpty()) {
            val never = Regex("(?!)")
            return NameSearchPatterns(never, never)
        }

        // The parts are joined in order, not offered as alternatives. Between neighbouring parts
        // the text may have whitespace, one or more hyphens or dashes, or one apostrophe, so "Mary
        // Jane" also matches "Mary-Jane" and "Mary–Jane".
        val nameAlt = normalizedParts.joinToString("(?:\\s+|[-\u2013\u2014]+|['\u2019])") { Pattern.quote(it) }
        // The optional 's lets a possessive such as "Jane's" count as a mention. The word
        // boundaries on both ends keep longer words from matching.
        val namePattern = Regex("\\b(?:$nameAlt)(?:['\u2019]s)?\\b", RegexOption.IGNORE_CASE)
        // This context window is narrower than in scanReadingOrder: up to 160 characters on each
        // side of the full name sequence.
        val contextPattern = Regex(".{0,160}(?:$nameAlt).{0,160}", RegexOption.IGNORE_CASE)

        // For a name with several parts, every part must also appear as a whole word in each
        // snippet.
        val validators = if (normalizedParts.size > 1) {
            normalizedParts.map { Regex("\\b" + Pattern.quote(it) + "\\b", RegexOption.IGNORE_CASE) }
        } else {
            emptyList()
        }

        // Full-text search expressions: exact phrase, proximity, last name and its prefix.
        val expressions = ArrayList<String>()
        // The whole name becomes a quoted phrase. Any double quote inside it is doubled, which is
        // how a quote is escaped inside a quoted search string.
        expressions.add("\"" + joined.replace("\"", "\"\"") + "\"")
        if (normalizedParts.size > 1) {
            // Asks for the parts close together. For "Mary Jane Watson" this gives "Mary" NEAR/3
            // "Jane" NEAR/3 "Watson".
            expressions.add(normalizedParts.joinToString(" NEAR/3 ") { "\"" + it.replace("\"", "\"\"") + "\"" })
        }
        val lastPart = normalizedParts.lastOrNull()
        if (lastPart != null) {
            // The last part is added as its own phrase only when it has at least 4 characters, and
            // it is always added as a prefix query. For "Tom Riddle" the list is: "Tom Riddle",
            // "Tom" NEAR/3 "Riddle", "Riddle", Riddle*.
            if (lastPart.length >= 4) {
                expressions.add("\"" + lastPart.replace("\"", "\"\"") + "\"")
            }
            expressions.add(lastPart.replace("\"", "\"\"") + "*")
        }
        // Removes repeats. For the single name "Harry", the phrase and the last-part phrase are
        // the same, so only "Harry" and Harry* remain.
        val ftsQueries = expressions.distinct()

        // A single short token, or one that is a common word, may not refer to the character.
        val ambiguous = if (normalizedParts.size == 1) {
            if (normalizedParts.first().length > 3) {
                BookPatterns.stopWords.contains(normalizedParts.first().lowercase(Locale.US))
            } else {
                true
            }
        } else {
            false
        }

        return NameSearchPatterns(
            mentionRegex = namePattern,
            snippetRegex = contextPattern,
            validationRegexes = validators,
            matchExpressions = ftsQueries,
            tokens = normalizedParts.map { it.lowercase(Locale.US) },
            requiresSingleTokenGuard = ambiguous,
        )
    }

    /**
     * Count how often each query token appears in a book's text,
     * using case-insensitive whole-word matches.
     */
    private suspend fun countFrequencies(publication: Publication, queryTokens: List<String>): Map<String, Int> {
        // An empty token list gives an empty map without reading any chapter.
        if (queryTokens.isEmpty()) return emptyMap()
        val patterns = queryTokens.associateWith {
            Regex("\\b" + Pattern.quote(it) + "\\b", RegexOption.IGNORE_CASE)
        }
        // Every token starts at 0, so a token that never appears reports 0 instead of being
        // missing. Tokens that differ only in case share one lowercased key.
        val tokenCounts = queryTokens.associate { it.lowercase() to 0 }.toMutableMap()
        // Unlike the snippet pass, this loop has no per-chapter catch. Chapters that cannot be
        // fetched or read are simply skipped through the null returns.
        publication.readingOrder.forEachIndexed { index, link ->
            val resource = publication.get(link) ?: return@forEachIndexed
            val text = readText(resource) ?: return@forEachIndexed
            val plain = stripHtml(text)
            if (plain.isEmpty()) return@forEachIndexed
            for ((token, pattern) in patterns) {
                // Counts every whole-word, case-insensitive occurrence in this chapter's plain
                // text and adds it to the running total.
                val found = pattern.findAll(plain).count()
                if (found > 0) {
                    val key = token.lowercase()
                    tokenCounts[key] = (tokenCounts[key] ?: 0) + found
                }
            }
            Log.d("CharacterScanner", "  Frequency pass chapter $index counted tokens: ${tokenCounts.values.sum()}")
        }
        return tokenCounts
    }

    /** Recalls from the series that mention the name with a capital letter. */
    suspend fun searchSeriesSnippets(seriesId: String, bookId: Long, name: String, limit: Int): List<String> {
        // Cancellation is rethrown; any other error is logged and produces an empty list instead
        // of failing the lookup.
        try {
            val trimmed = name.trim()
            if (trimmed.isEmpty()) return emptyList()
            // The search terms are the full name followed by each whitespace word of 2 or more
            // characters. "Anna Karenina" gives ["Anna Karenina", "Anna", "Karenina"], and "Bob"
            // gives just ["Bob"] once distinct removes the repeat.
            val words = trimmed.split(Regex("\\s+")).filter { it.length >= 2 }
            val terms = buildList {
                add(trimmed)
                addAll(words)
            }.distinct()
            Log.d("CharacterScanner", "Recall search terms: $terms")
            // Keyed by session id, so a session found by several terms is kept once, in the order
            // it was first seen.
            val recalls = LinkedHashMap<Long, ReadingSession>()
            for (term in terms) {
                // Asks for three times the limit per term, so enough candidates remain after the
                // capitalization filter below.
                for (recall in sessionRepository.getRelatedSummaries(seriesId, bookId, term, limit * 3)) {
                    recalls[recall.id] = recall
                }
            }
            Log.d("CharacterScanner", "Recall candidates: ${recalls.size}")
            val filtered = ArrayList<String>()
            for (recall in recalls.values) {
                // Sessions with a null or blank summary are skipped.
                val text = recall.summary?.trim() ?: continue
                if (text.isBlank()) continue
                // A summary is kept only if some whole-word hit of any term begins with an
                // uppercase letter in the summary's own text. With the term "rose", "a rose
                // bloomed" is rejected but "Rose said" is kept.
                val capitalized = terms.any { term ->
                    Regex("\\b" + Pattern.quote(term) + "\\b", RegexOption.IGNORE_CASE).findAll(text)
                        .any { Character.isUpperCase(it.value.first()) }
                }
                if (capitalized) filtered.add(text)
            }
            Log.d("CharacterScanner", "Recalls after capitalization filter: ${filtered.size}")
            // The limit is applied after filtering, in first-seen order.
            return filtered.take(limit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("CharacterScanner", "Error fetching series snippets: ${e.message}")
            return emptyList()
        }
    }

    /**
     * Collects snippets about a name from the current book, then falls back to
     * series recalls and previous books of the series when too few are found.
     */
    suspend fun scanWhoIs(
        publication: Publication,
        name: String,
        locator: Locator,
        bookId: Long,
        seriesId: String?,
        seriesName: String?,
        seriesIndex: Float?,
        maxSnippets: Int,
        perSourceLimit: Int,
        minSnippets: Int,
        onStage: (ChapterIndexStatus) -> Unit,
    ): CharacterSnippets {
        // One fixed character cap covers the current book and all fallback sources together.
        val maxChars = 20000
        val href = locator.href
        val hrefString = href.toString()
        // Prefers the position within the chapter, then the position in the whole book. If neither
        // is known, 0.0 is used, and scanCurrentChapter then returns nothing for the current
        // chapter.
        val progression = locator.locations.progression ?: locator.locations.totalProgression ?: 0.0
        val patterns = buildPatterns(name)
        onStage(ChapterIndexStatus.CURRENT_BOOK)
        Log.d("CharacterScanner", "=== WHO IS SCAN START ===")
        Log.d("CharacterScanner", "Name: $name")
        Log.d("CharacterScanner", "CurrentHref: $href")
        Log.d("CharacterScanner", "Progression: ${locator.locations.progression}")
        Log.d("CharacterScanner", "TotalProgression: ${locator.locations.totalProgression}")
        Log.d("CharacterScanner", "Using progression: $progression")
        Log.d("CharacterScanner", "Series context: id=$seriesId name=$seriesName idx=$seriesIndex")
        Log.d("CharacterScanner", "Looking for href: $hrefString")
        // Needs an exact string match on the href, otherwise the result is -1. With -1 the current
        // chapter is skipped, the index search covers every chapter, and the EPUB fallback scans
        // the whole book.
        val chapterIdx = publication.readingOrder.indexOfFirst { it.href.toString() == hrefString }
        Log.d("CharacterScanner", "Current chapter index: $chapterIdx")

        val current = scanCurrentBook(bookId, publication, patterns, chapterIdx, progression, maxSnippets, maxChars)
        val currentSnippets = current.snippets.toMutableList()
        Log.d(
            "CharacterScanner",
            "=== WHO IS SCAN END (current book) === snippets=${currentSnippets.size} chars=${current.totalChars}"
        )
        val previous = LinkedHashMap<String, List<String>>()
        // The current book's characters start the total shared with the fallback sources.
        var totalChars = current.totalChars
        // slots is how many more snippets may be added. combined counts the snippets from every
        // source so far and is compared with minSnippets.
        var slots = (maxSnippets - currentSnippets.size).coerceAtLeast(0)
        var combined = currentSnippets.size

        // The series fallbacks run only with a non-blank series id, fewer snippets than
        // minSnippets, at least one free slot and some room left under maxChars.
        if (seriesId != null && !seriesId.isBlank() && combined < minSnippets && slots > 0 && totalChars < maxChars) {
            onStage(ChapterIndexStatus.SERIES_RECALL)
            Log.d(
                "CharacterScanner",
                "Triggering series recall fallback (current=$combined, threshold=$minSnippets, slots=$slots)"
            )
            val recalls = searchSeriesSnippets(seriesId, bookId, name, perSourceLimit)
            // Recall summaries may contain markup, so tags are removed and blank results dropped
            // before they count against the budget.
            val cleaned = recalls.mapNotNull { stripTagsOnly(it).takeUnless { s -> s.isBlank() } }
            if (cleaned.isNotEmpty()) {
                Log.d("CharacterScanner", "Series recall returned ${cleaned.size} raw snippets")
                val accepted = ArrayList<String>()
                for (snippet in cleaned) {
                    // Stops at the per-source limit, at the free slots, or at the first snippet
                    // that would overflow the shared cap. For example, with totalChars=19800, a
                    // 300-character snippet ends the loop.
                    if (accepted.size >= perSourceLimit || accepted.size >= slots) break
                    if (snippet.length + totalChars > maxChars) break
                    accepted.add(snippet)
                    totalChars += snippet.length
                }
                if (accepted.isNotEmpty()) {
                    // Recalls are filed under a fixed label, next to the book titles added below.
                    previous["Series recall"] = accepted
                    combined += accepted.size
                    slots -= accepted.size
                }
            }

            // Earlier books are opened only if the recalls still left the result short of
            // minSnippets, with both slots and characters free.
            if (combined < minSnippets && slots > 0 && totalChars < maxChars) {
                onStage(ChapterIndexStatus.PREVIOUS_SERIES_BOOKS)
                Log.d(
                    "CharacterScanner",
                    "Falling back to EPUB scan of previous books (need >= $minSnippets snippets, have $combined)"
                )
                // Passes the per-book cap, the free slots and the characters still free under the
                // shared cap.
                val fromBooks = scanPreviousBooks(
                    seriesId, bookId, seriesIndex, name,
                    minOf(perSourceLimit, slots), slots, maxChars - totalChars
                )
                for ((title, snippets) in fromBooks) {
                    if (snippets.isEmpty() || slots <= 0) continue
                    val accepted = ArrayList<String>()
                    // Checks again here because scanEpubChapters can return one snippet past its
                    // character budget. The first snippet that does not fit ends that book's
                    // contribution.
                    for (snippet in snippets) {
                        if (accepted.size >= slots) break
                        if (snippet.length + totalChars > maxChars) break
                        accepted.add(snippet)
                        totalChars += snippet.length
                    }
                    if (accepted.isNotEmpty()) {
                        previous[title] = accepted
                        slots -= accepted.size
                        combined += accepted.size
                    }
                }
            }
        }

        Log.d("CharacterScanner", "=== WHO IS SCAN END (final) ===")
        Log.d(
            "CharacterScanner",
            "Total snippets current=${currentSnippets.size}, previousSources=${previous.keys}, combined=$combined"
        )
        // The current-book snippets and the fallback sources are returned separately, and the
        // sources keep the order they were added in.
        return CharacterSnippets(currentSnippets, LinkedHashMap(previous), seriesName)
    }

    /**
     * Snippets from the current book: the read part of the current chapter plus indexed
     * earlier chapters, or a plain EPUB scan when the index is not ready or yields nothing.
     */
    suspend fun scanCurrentBook(
        bookId: Long,
        publication: Publication,
        patterns: NameSearchPatterns,
        chapterIdx: Int,
        progression: Double,
        maxSnippets: Int,
        maxChars: Int,
    ): SnippetBatch {
        Log.i(
            "CharacterScanner/Verbose",
            "WhoIs request: book=$bookId chapterIdx=$chapterIdx tokens=${patterns.tokens} maxSnippets=$maxSnippets"
        )
        // Without a complete index, the current book is scanned directly from the EPUB up to the
        // reading position.
        if (!isIndexReady(bookId, publication)) {
            Log.d("CharacterScanner", "Index not ready for book $bookId, scanning EPUB")
            return scanEpubChapters(publication, patterns, chapterIdx, progression, maxSnippets, maxChars)
        }
        // The read part of the current chapter comes first. The index then fills what is left of
        // both budgets from earlier chapters.
        val current = scanCurrentChapter(publication, patterns, chapterIdx, progression, maxSnippets, maxChars)
        val combined = current.snippets.toMutableList()
        var totalChars = current.totalChars
        val remainingSnippets = (maxSnippets - combined.size).coerceAtLeast(0)
        val remainingChars = (maxChars - totalChars).coerceAtLeast(0)
        if (remainingSnippets > 0 && remainingChars > 0) {
            val indexed = scanIndexedChapters(bookId, patterns, chapterIdx, remainingSnippets, remainingChars)
            if (indexed != null && indexed.snippets.isNotEmpty()) {
                Log.d("CharacterScanner", "Indexed scan produced ${indexed.snippets.size} snippets")
                for (snippet in indexed.snippets) {
                    // Stops at the first indexed snippet that would go over either limit.
                    if (combined.size >= maxSnippets || snippet.length + totalChars > maxChars) break
                    combined.add(snippet)
                    totalChars += snippet.length
                }
            } else {
                Log.d("CharacterScanner", "Indexed scan returned no snippets for previous chapters")
            }
        }
        // If neither the current chapter nor the index gave anything, a plain EPUB scan is still
        // tried, even though the index reported ready.
        if (combined.isNotEmpty()) {
            Log.i(
                "CharacterScanner/Verbose",
                "WhoIs aggregation: current=${current.snippets.size}, indexed=${combined.size - current.snippets.size}, totalChars=$totalChars"
            )
            return SnippetBatch(combined, totalChars)
        }
        Log.d("CharacterScanner", "No snippets from index/current chapter, falling back to EPUB scan")
        return scanEpubChapters(publication, patterns, chapterIdx, progression, maxSnippets, maxChars)
    }

    suspend fun isIndexReady(bookId: Long, publication: Publication): Boolean {
        // A book with no record never counts as indexed.
        val book = bookRepository.getBook(bookId) ?: return false
        val indexing = chapterRepository.countChapters(bookId)
        val spineSize = publication.readingOrder.size
        // Needs the status "complete" and at least the expected number of chapter rows. The
        // expected count is chapterIndexTotal when it is positive, otherwise the spine size. With
        // a total of 0 and a spine of 30, 30 rows is ready and 29 is not.
        val ready = if (book.chapterIndexTotal > 0) {
            book.chapterIndexStatus == "complete" && indexing >= book.chapterIndexTotal
        } else {
            book.chapterIndexStatus == "complete" && indexing >= spineSize
        }

        Log.i("CharacterScanner/Verbose", "isIndexReady check: book=$bookId status='${book.chapterIndexStatus}' indexed=$indexing expected=${if (book.chapterIndexTotal > 0) book.chapterIndexTotal else spineSize} spine=$spineSize -> ready=$ready")

        if (!ready) {
            Log.d("CharacterScanner", "Index not ready: status='${book.chapterIndexStatus}' (need 'complete'), indexed=$indexing (need >= ${if (book.chapterIndexTotal > 0) book.chapterIndexTotal else spineSize})")
        }
        return ready
    }

    /** Snippets from the part of the current chapter that has already been read. */
    suspend fun scanCurrentChapter(
        publication: Publication,
        patterns: NameSearchPatterns,
        chapterIdx: Int,
        progression: Double,
        maxSnippets: Int,
        maxChars: Int,
    ): SnippetBatch {
        // A chapter index of -1 or progression at or below 0 means nothing of the current chapter
        // has been read yet.
        if (chapterIdx < 0) return SnippetBatch(emptyList(), 0)
        // Out-of-range progressions are clamped, so 1.3 is treated as the whole chapter.
        val clamped = progression.coerceIn(0.0, 1.0)
        if (clamped <= 0.0) return SnippetBatch(emptyList(), 0)
        val link = publication.readingOrder.getOrNull(chapterIdx) ?: return SnippetBatch(emptyList(), 0)
        val resource = publication.get(link) ?: return SnippetBatch(emptyList(), 0)
        val text = readText(resource) ?: return SnippetBatch(emptyList(), 0)
        if (text.isEmpty()) return SnippetBatch(emptyList(), 0)
        // The cut is a fraction of the raw HTML length, taken before tags are removed. For
        // example, 10000 characters at 0.42 gives end=4200. The cut can fall inside a tag.
        val end = (text.length * clamped).toInt().coerceIn(0, text.length)
        if (end <= 0) return SnippetBatch(emptyList(), 0)
        val plain = stripHtml(text.substring(0, end))
        if (plain.isEmpty()) return SnippetBatch(emptyList(), 0)

        val selected = ArrayList<String>()
        // Context windows are searched in the plain text of the part that has been read.
        val matches = patterns.snippetRegex.findAll(plain).toList()
        val accepted = ArrayList<String>()
        var totalChars = 0
        for (match in matches) {
            val snippet = stripTagsOnly(match.value)
            if (snippet.isBlank()) continue
            val validators = patterns.validationRegexes
            if (validators.isNotEmpty() && !validators.all { it.containsMatchIn(snippet) }) {
                Log.i(
                    "CharacterScanner/Verbose",
                    "WhoIs current-chapter: REJECTED (validation failed): \"${snippet.take(200)}\""
                )
                continue
            }
            // accepted also counts the snippet that hits the character limit, so the logged match
            // count can be one more than the snippets selected.
            accepted.add(snippet)
            // Stops at the first snippet that would go over maxChars instead of looking for a
            // shorter one.
            if (snippet.length + totalChars > maxChars) {
                Log.i(
                    "CharacterScanner/Verbose",
                    "WhoIs current-chapter: STOPPED (char limit): totalChars=$totalChars + ${snippet.length} > $maxChars"
                )
                break
            }
            selected.add(snippet)
            totalChars += snippet.length
            // The count check comes after adding, so exactly maxSnippets snippets are returned at
            // most.
            if (selected.size >= maxSnippets) {
                Log.i(
                    "CharacterScanner/Verbose",
                    "WhoIs current-chapter: STOPPED (snippet limit): ${selected.size} >= $maxSnippets"
                )
                break
            }
        }

        val builder = StringBuilder()
        builder.append(
            "WhoIs current-chapter scan: chapter=$chapterIdx progression=" + String.format("%.2f", clamped) + "\n"
        )
        builder.append("  Found ${accepted.size} matches, selected ${selected.size} snippets:\n")
        selected.forEachIndexed { index, snippet ->
            builder.append("  ${index + 1}. \"${snippet.take(300)}\"\n")
        }
        Log.i("CharacterScanner/Verbose", builder.toString().trim())
        return SnippetBatch(selected, totalChars)
    }

    /**
     * Snippets from indexed chapters before [chapterIdx] (all chapters when negative),
     * found through full-text search and ranked by score and variety.
     */
    suspend fun scanIndexedChapters(
        bookId: Long,
        patterns: NameSearchPatterns,
        chapterIdx: Int,
        maxSnippets: Int,
        maxChars: Int,
    ): SnippetBatch? {
        // Without search expressions there is nothing to query, and null tells scanCurrentBook
        // that the index gave nothing.
        if (patterns.matchExpressions.isEmpty()) return null
        // A negative chapter index means no upper bound. Index 0 has no earlier chapters, so it
        // returns null at once.
        val maxChapterExclusive = if (chapterIdx >= 0) chapterIdx else Int.MAX_VALUE
        if (maxChapterExclusive <= 0) return null
        val indexedChapters = chapterRepository.countChapters(bookId)
        Log.i(
            "CharacterScanner/Verbose",
            "WhoIs index pass: book=$bookId indexedChapters=$indexedChapters maxChapterExclusive=$maxChapterExclusive expressions=${patterns.matchExpressions}"
        )
        val chapters = LinkedHashMap<Long, ChapterSearchRow>()
        for (expression in patterns.matchExpressions) {
            // Asks for up to 40 rows per expression, with the chapter bound passed along; the
            // bound is checked again on each row.
            val rows = chapterRepository.searchChapters(expression, bookId, maxChapterExclusive, 40)
            Log.i("CharacterScanner/Verbose", "WhoIs index expression \"$expression\" rows=${rows.size}")
            for (row in rows) {
                if (row.chapterIdx >= maxChapterExclusive) continue
                // Keeps at most 60 distinct chapter rows, deduplicated by row id. The first
                // expression to return a row keeps it, and the exact phrase comes first.
                if (chapters.size >= 60) break
                chapters.putIfAbsent(row.id, row)
            }
            if (chapters.size >= 60) break
        }
        if (chapters.isEmpty()) return null

        // Names of the 100 most mentioned entities, lowercased, used by the common-word guard
        // below.
        val mentionNames = chapterRepository.getTopEntityMentions(bookId, 100)
            .map { it.name.lowercase(Locale.US) }
            .toSet()

        val candidates = ArrayList<SnippetCandidate>()
        for (row in chapters.values) {
            val text = row.textSanitized
            if (text.isBlank()) continue
            @Suppress("UNCHECKED_CAST")
            val cached = synchronized(BookPatterns.cache) { BookPatterns.cache[row.id] } as List<IntRange>?
            val sentences = cached ?: run {
                // Turns sentence boundaries into inclusive ranges. For "Hi. Bob ran." the
                // boundaries are 0, 4 and 12, so the ranges are 0..3 and 4..11.
                val iterator = BreakIterator.getSentenceInstance(Locale.US)
                iterator.setText(text)
                val ranges = ArrayList<IntRange>()
                var start = iterator.first()
                var end = iterator.next()
                while (end != BreakIterator.DONE) {
                    if (end > start) {
                        ranges.add(IntRange(start, end - 1))
                    }
                    start = end
                    end = iterator.next()
                }
                synchronized(BookPatterns.cache) {
                    BookPatterns.cache[row.id] = ranges
                }
                ranges
            }
            if (sentences.isEmpty()) continue

            val chapterCandidates = ArrayList<SnippetCandidate>()
            // Lowercased so it can be compared with the lowercased stopwords and capitalized
            // words.
            val firstToken = patterns.tokens.firstOrNull()?.lowercase(Locale.US)
            var taken = 0
            for (match in patterns.mentionRegex.findAll(text)) {
                // At most two mentions per chapter become candidates, so one chapter cannot fill
                // the pool.
                if (taken >= 2) break
                val position = match.range.first
                // Finds the sentence that contains the start of the match; -1 is possible if the
                // start lies in no range.
                val sentenceIdx = sentences.indexOfFirst { it.first <= position && position <= it.last }
                // The matching sentence together with its neighbours.
                val window = if (sentenceIdx == -1) {
                    null
                } else {
                    val before = sentences.getOrNull(sentenceIdx - 1)
                    val sentence = sentences[sentenceIdx]
                    val after = sentences.getOrNull(sentenceIdx + 1)
                    // Joins the previous sentence, the matching sentence and the next one where
                    // they exist. Since the ranges are inclusive, the end is last + 1.
                    text.substring(before?.first ?: sentence.first, (after?.last ?: sentence.last) + 1)
                }
                if (window == null) continue
                val snippet = stripTagsOnly(window)
                if (snippet.isBlank()) continue
                val validators = patterns.validationRegexes
                if (validators.isNotEmpty() && !validators.all { it.containsMatchIn(snippet) }) continue

                // An ambiguous common-word name needs evidence that it is used as a name.
                if (patterns.requiresSingleTokenGuard && firstToken != null && !firstToken.isBlank() &&
                    BookPatterns.stopWords.contains(firstToken) && !BookPatterns.titlePrefixPattern.containsMatchIn(snippet)
                ) {
                    val lower = snippet.lowercase(Locale.US)
                    // If the snippet contains one of the top entity names, it is accepted.
                    // Otherwise the token must appear capitalized in the snippet, which suggests
                    // it is being used as a name.
                    if (mentionNames.none { lower.contains(it) }) {
                        val capitalized = BookPatterns.capitalizedWordPattern.findAll(snippet)
                            .map { it.value.lowercase(Locale.US) }
                            .filter { it == firstToken }
                            .toList()
                        if (capitalized.isEmpty()) continue
                    }
                }

                // A snippet that matches any relation pattern counts as a definition and gets a
                // large bonus.
                val isDefinition = BookPatterns.relationPatterns.any { it.containsMatchIn(snippet) }
                // hits counts capitalized words, with a minimum of 1, so every snippet gets at
                // least 0.35.
                val hits = BookPatterns.capitalizedWordPattern.findAll(snippet).count().coerceAtLeast(1)
                // recency is this row's chapter divided by the current chapter, clamped to 0..1.
                // It is 0 when the current index is 0 or negative, and close to 0 when the bound
                // is Int.MAX_VALUE.
                val recency = if (chapterIdx <= 0) {
                    0.0
                } else {
                    (row.chapterIdx.toDouble() / chapterIdx).coerceIn(0.0, 1.0)
                }
                // Snippets with two or more quote matches lose 0.8. For example, chapter 6 of 8
                // gives recency 0.75; 4 capitalized words add 1.4; a definition adds 2.5; two
                // quotes subtract 0.8; the score is 3.85.
                val penalty = if (BookPatterns.quotePattern.findAll(snippet).count() >= 2) 0.8 else 0.0
                val definitionBonus = if (isDefinition) 2.5 else 0.0
                chapterCandidates.add(
                    SnippetCandidate(
                        row.id,
                        row.chapterIdx,
                        snippet,
                        recency * 1.0 + (hits * 0.35 + definitionBonus) - penalty,
                        isDefinition,
                    )
                )
                taken++
            }
            candidates.addAll(chapterCandidates)
        }
        if (candidates.isEmpty()) return null

        val builder = StringBuilder()
        builder.append("WhoIs index candidates=${candidates.size} chapters=${chapters.size}\n")
        builder.append("ALL CANDIDATES (sorted by score):\n")
        candidates.sortedWith(compareByDescending<SnippetCandidate> { it.score }).forEachIndexed { index, candidate ->
            builder.append(
                "  ${index + 1}. ch=${candidate.chapterIdx} score=" + String.format("%.2f", candidate.score) +
                    " def=${candidate.isDefinition}\n"
            )
            builder.append("      \"${candidate.text.take(300)}\"\n")
        }
        Log.i("CharacterScanner/Verbose", builder.toString().trim())

        var chosen: List<SnippetCandidate> = emptyList()
        if (candidates.isNotEmpty() && maxSnippets > 0) {
            val pool = candidates.sortedWith(compareByDescending<SnippetCandidate> { it.score }).toMutableList()
            val picked = ArrayList<SnippetCandidate>()
            val usedChapters = LinkedHashSet<Int>()
            // A definition-like snippet goes first.
            val definition = pool.firstOrNull { it.isDefinition }
            if (definition != null) {
                picked.add(definition)
                usedChapters.add(definition.chapterIdx)
                pool.remove(definition)
            }
            // Then up to three of the best snippets from other chapters.
            if (picked.size < maxSnippets) {
                val fromOtherChapters = pool.filter { it.chapterIdx !in usedChapters }
                    .sortedWith(compareByDescending<SnippetCandidate> { it.score })
                for (candidate in fromOtherChapters) {
                    // The cap of three counts the definition already picked. The list was filtered
                    // once before the loop, so two candidates from the same chapter can both be
                    // taken here.
                    if (picked.size >= maxSnippets || picked.size >= 3) break
                    picked.add(candidate)
                    usedChapters.add(candidate.chapterIdx)
                    pool.remove(candidate)
                }
            }
            // Fill the rest by score, penalized by word overlap with already diversified picks.
            if (picked.size < maxSnippets) {
                val slots = maxSnippets - picked.size
                // Only chapters not used by the picks above can fill the remaining slots.
                val remaining = pool.filter { it.chapterIdx !in usedChapters }
                var diverse: List<SnippetCandidate> = emptyList()
                if (remaining.isNotEmpty() && slots > 0) {
                    val left = remaining.toMutableList()
                    val result = ArrayList<SnippetCandidate>()
                    diverse = result
                    val tokenCache = LinkedHashMap<SnippetCandidate, Set<String>>()
                    while (result.size < slots && left.isNotEmpty()) {
                        var bestScore = Double.NEGATIVE_INFINITY
                        var best: SnippetCandidate? = null
                        for (candidate in left) {
                            val tokens = tokenCache.getOrPut(candidate) { tokenizeLongWords(candidate.text) }
                            val similarity = if (result.isEmpty()) {
                                0.0
                            } else {
                                result.maxOf { other ->
                                    jaccardSimilarity(tokens, tokenCache.getOrPut(other) { tokenizeLongWords(other.text) })
                                }
                            }
                            // Weights the score at 0.7 against the highest word overlap with
                            // snippets already chosen in this pass. For example, a score of 3.0
                            // with an overlap of 0.5 gives 2.1 - 0.15 = 1.95. With a strict
                            // comparison, ties go to the candidate that comes first in the pool.
                            val score = candidate.score * 0.7 - similarity * (1.0 - 0.7)
                            if (score > bestScore) {
                                bestScore = score
                                best = candidate
                            }
                        }
                        if (best == null) break
                        result.add(best)
                        left.remove(best)
                    }
                }
                picked.addAll(diverse)
            }
            // Trims to maxSnippets, in the order the snippets were picked: definition first, then
            // the best from other chapters, then the varied fill.
            chosen = picked.take(maxSnippets)

            // Rejected candidates are matched by chapter keys, so an unchosen candidate from a
            // chapter that was chosen does not appear in the rejected log.
            val chosenKeys = chosen.map { "${it.chapterId}-${it.chapterIdx}" }.toSet()
            val rejected = candidates.filter { "${it.chapterId}-${it.chapterIdx}" !in chosenKeys }
            val chooserLog = StringBuilder()
            chooserLog.append(
                "Snippet chooser: input=${candidates.size}, selected=${chosen.size}, rejected=${rejected.size}\n"
            )
            chooserLog.append("\u2705 SELECTED (${chosen.size}):\n")
            chosen.forEachIndexed { index, candidate ->
                chooserLog.append(
                    "  ${index + 1}. ch=${candidate.chapterIdx} score=" + String.format("%.2f", candidate.score) +
                        " def=${candidate.isDefinition}\n"
                )
                chooserLog.append("      \"${candidate.text.take(300)}\"\n")
            }
            if (rejected.isNotEmpty()) {
                chooserLog.append("\u274c REJECTED (${rejected.size}):\n")
                rejected.sortedWith(compareByDescending<SnippetCandidate> { it.score }).take(20)
                    .forEachIndexed { index, candidate ->
                        chooserLog.append(
                            "  ${index + 1}. ch=${candidate.chapterIdx} score=" +
                                String.format("%.2f", candidate.score) + " def=${candidate.isDefinition}\n"
                        )
                        chooserLog.append("      \"${candidate.text.take(300)}\"\n")
                    }
                if (rejected.size > 20) {
                    chooserLog.append("  ... and ${rejected.size - 20} more rejected candidates\n")
                }
            }
            Log.i("CharacterScanner/Verbose", chooserLog.toString().trim())
        }

        val finalSnippets = ArrayList<String>()
        var totalChars = 0
        for (candidate in chosen) {
            val snippet = stripTagsOnly(candidate.text)
            if (snippet.isBlank()) continue
            // A last character pass. The first snippet that would go over maxChars ends the list.
            if (snippet.length + totalChars > maxChars) break
            finalSnippets.add(snippet)
            totalChars += snippet.length
        }
        val finalLog = StringBuilder()
        finalLog.append("WhoIs index FINAL selection -> ${finalSnippets.size} snippet(s), totalChars=$totalChars\n")
        chosen.forEachIndexed { index, candidate ->
            finalLog.append(
                "  ${index + 1}. ch=${candidate.chapterIdx} score=" + String.format("%.2f", candidate.score) +
                    " def=${candidate.isDefinition}\n"
            )
            finalLog.append("      \"${candidate.text.take(300)}\"\n")
        }
        Log.i("CharacterScanner/Verbose", finalLog.toString().trim())
        return SnippetBatch(finalSnippets, totalChars)
    }

    /**
     * Snippets from earlier books of the series, keyed by book title. Uses the chapter index
     * when it is complete, otherwise scans the book's EPUB file or URI.
     */
    suspend fun scanPreviousBooks(
        seriesId: String,
        bookId: Long,
        seriesIndex: Float?,
        name: String,
        perBookLimit: Int,
        maxSnippets: Int,
        maxChars: Int,
    ): Map<String, List<String>> {
        // A zero or negative budget returns at once, without querying for sibling books.
        if (maxSnippets <= 0 || maxChars <= 0) return emptyMap()
        try {
            // Asks for at most 3 sibling books of the series; which ones and in what order is up
            // to the repository.
            val books = bookRepository.findSeriesSiblings(seriesId, bookId, seriesIndex, 3)
            Log.d("CharacterScanner", "Previous series books to scan: ${books.map { it.title }}")
            val results = LinkedHashMap<String, List<String>>()
            var remainingSnippets = maxSnippets
            var charBudget = maxChars
            for (book in books) {
                if (remainingSnippets <= 0 || charBudget <= 0) break
                val indexedChapters = chapterRepository.countChapters(book.bookId)
                val status = book.chapterIndexStatus
                val filePath = book.filePath
                // A book counts as indexed when its status is "complete" and it has at least one
                // chapter row. Int.MAX_VALUE lets the search cover every chapter.
                val snippets: List<String> = if (status == "complete" && indexedChapters > 0) {
                    Log.d("CharacterScanner", "Using indexed previous book '${book.title}' (chapters=$indexedChapters)")
                    scanIndexedChapters(
                        book.bookId, buildPatterns(name), Int.MAX_VALUE,
                        minOf(perBookLimit, remainingSnippets), charBudget
                    )?.snippets ?: emptyList()
                } else {
                    val sourceUri = book.fileUri
                    // A file path that exists on disk is used first; otherwise the stored URI is
                    // used.
                    val file = if (!filePath.isBlank()) File(filePath) else null
                    if (file != null && file.exists()) {
                        Log.d(
                            "CharacterScanner",
                            "Scanning previous book EPUB '${book.title}' (need $remainingSnippets snippets, charBudget=$charBudget)"
                        )
                        val limit = minOf(perBookLimit, remainingSnippets)
                        val budget = charBudget
                        // Opening and reading run on the IO dispatcher, with a new HTTP client,
                        // asset retriever and opener for each book.
                        withContext(Dispatchers.IO) {
                            val httpClient = DefaultHttpClient()
                            val assetRetriever = AssetRetriever(context.contentResolver, httpClient)
                            val opener = PublicationOpener(
                                DefaultPublicationParser(context, httpClient, assetRetriever, null)
                            )
                            val asset = assetRetriever.retrieve(file).getOrNull()
                                ?: return@withContext emptyList<String>()
                            // If the asset cannot be opened as a publication, the asset is closed
                            // before returning an empty list. An opened publication is closed in
                            // the finally block.
                            val previousBook = opener.open(asset, allowUserInteraction = false).getOrNull()
                                ?: return@withContext emptyList<String>().also { asset.close() }
                            try {
                                // -1 and 1.0 scan the whole book, since nothing in an earlier book
                                // lies past the reader's position.
                                scanEpubChapters(previousBook, buildPatterns(name), -1, 1.0, limit, budget).snippets
                            } finally {
                                previousBook.close()
                            }
                        }
                    } else if (sourceUri != null && !sourceUri.isBlank()) {
                        Log.d(
                            "CharacterScanner",
                            "Scanning previous book URI '${book.title}' (need $remainingSnippets snippets, charBudget=$charBudget)"
                        )
                        val uri = Uri.parse(sourceUri)
                        val limit = minOf(perBookLimit, remainingSnippets)
                        val budget = charBudget
                        withContext(Dispatchers.IO) {
                            val httpClient = DefaultHttpClient()
                            val assetRetriever = AssetRetriever(context.contentResolver, httpClient)
                            val opener = PublicationOpener(
                                DefaultPublicationParser(context, httpClient, assetRetriever, null)
                            )
                            // A URI that cannot become an absolute URL gives an empty list for
                            // this book.
                            val url = uri.toAbsoluteUrl() ?: return@withContext emptyList<String>()
                            val asset = assetRetriever.retrieve(url).getOrNull()
                                ?: return@withContext emptyList<String>()
                            val previousBook = opener.open(asset, allowUserInteraction = false).getOrNull()
                                ?: return@withContext emptyList<String>().also { asset.close() }
                            try {
                                scanEpubChapters(previousBook, buildPatterns(name), -1, 1.0, limit, budget).snippets
                            } finally {
                                previousBook.close()
                            }
                        }
                    } else {
                        // Reached when the path is blank or missing and there is no usable URI.
                        Log.w("CharacterScanner", "Previous book missing on disk: $filePath")
                        emptyList()
                    }
                }
                if (snippets.isEmpty()) {
                    Log.d("CharacterScanner", "Book '${book.title}' had no matches for $name")
                } else {
                    Log.d("CharacterScanner", "Book '${book.title}' yielded ${snippets.size} snippets")
                    // Snippets are stored under the book title. Both budgets shrink by what the
                    // book actually returned, and the character budget can go below 0, which ends
                    // the loop.
                    results[book.title] = snippets
                    remainingSnippets -= snippets.size
                    charBudget -= snippets.sumOf { it.length }
                }
            }
            return results
        } catch (e: CancellationException) {
            // Cancellation is rethrown; any other error discards every book's results and returns
            // an empty map.
            throw e
        } catch (e: Exception) {
            Log.w("CharacterScanner", "Failed to scan previous books: ${e.message}")
            return emptyMap()
        }
    }

    /**
     * Scans chapters in reading order up to [currentChapter] (the whole book when negative);
     * the current chapter is cut at [progression].
     */
    suspend fun scanEpubChapters(
        publication: Publication,
        patterns: NameSearchPatterns,
        currentChapter: Int,
        progression: Double,
        maxSnippets: Int,
        maxChars: Int,
    ): SnippetBatch {
        val allSnippets = ArrayList<String>()
        var totalChars = 0
        for ((index, link) in publication.readingOrder.withIndex()) {
            // A non-negative currentChapter ends the scan after that chapter; a negative one lets
            // every chapter be read.
            if (index > currentChapter && currentChapter >= 0) break
            val isCurrent = index == currentChapter
            try {
                val resource = publication.get(link) ?: continue
                var text = readText(resource) ?: continue
                if (isCurrent) {
                    // The current chapter is cut at a fraction of its raw HTML length, as in
                    // scanCurrentChapter.
                    text = text.substring(0, (text.length * progression).toInt().coerceIn(0, text.length))
                }
                val plain = stripHtml(text)
                if (plain.isEmpty()) continue
                val validators = patterns.validationRegexes
                val found = ArrayList<String>()
                for (match in patterns.snippetRegex.findAll(plain).toList()) {
                    val snippet = stripTagsOnly(match.value)
                    if (snippet.isBlank()) continue
                    if (validators.isNotEmpty() && !validators.all { it.containsMatchIn(snippet) }) {
                        Log.i(
                            "CharacterScanner/Verbose",
                            "WhoIs EPUB scan ch=$index: REJECTED (validation): \"${snippet.take(200)}\""
                        )
                        continue
                    }
                    found.add(snippet)
                }

                val builder = StringBuilder()
                builder.append("WhoIs EPUB scan ch=$index: found ${found.size} snippets\n")
                found.take(5).forEachIndexed { i, snippet ->
                    builder.append("  ${i + 1}. \"${snippet.take(300)}\"\n")
                }
                if (found.size > 5) {
                    builder.append("  ... and ${found.size - 5} more\n")
                }
                Log.i("CharacterScanner/Verbose", builder.toString().trim())

                // Each snippet is added before the limits are checked, so the total can pass
                // maxChars by one snippet. For example, with maxChars 1000 and 900 used, a
                // 300-character snippet makes it 1200 and the scan stops.
                for (snippet in found) {
                    allSnippets.add(snippet)
                    totalChars += snippet.length
                    if (totalChars >= maxChars || allSnippets.size >= maxSnippets) break
                }
                // The current chapter is always the last one scanned, even when the budgets still
                // have room.
                if (totalChars >= maxChars || allSnippets.size >= maxSnippets || isCurrent) break
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failing chapter is logged and skipped, and the snippets gathered so far are
                // kept.
                Log.e("CharacterScanner", "Error processing chapter $index: ${e.message}")
            }
        }
        return SnippetBatch(allSnippets, totalChars)
    }
}
