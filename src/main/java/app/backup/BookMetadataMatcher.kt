package app.backup

import android.util.Log

import java.util.regex.Pattern

import app.model.BookMatch
import app.model.LookupResult

import org.readium.r2.shared.publication.Metadata

/**
 * Pairs a BookLookupService for remote lookups with companion helpers. The helpers read series
 * data straight from Readium EPUB metadata and do not use the service.
 */
class BookMetadataMatcher(
    private val bookLookupService: BookLookupService
) {
    /**
     * The companion functions keep no state. Every Pattern and word map is built again on each
     * call to matchMetadata.
     */
    companion object {
        /** Try to extract series information from EPUB metadata, title or description. */
        fun matchMetadata(metadata: Metadata): BookMatch? {
            // 1. Check belongsToCollections / belongsToSeries fields first
            val collection = metadata.belongsToCollections.firstOrNull()
            // Only the first collection is checked. A null or blank name does not return; it drops
            // through to the series check.
            if (collection != null) {
                val name = collection.name?.trim() ?: ""
                if (name.isNotEmpty()) {
                    return BookMatch(name, collection.position?.toFloat(), "epub_metadata")
                }
            }
            // Reached when there is no collection or its name is blank. The series gets the same
            // first-entry, non-blank rule.
            val series = metadata.belongsToSeries.firstOrNull()
            if (series != null) {
                val name = series.name?.trim() ?: ""
                if (name.isNotEmpty()) {
                    return BookMatch(name, series.position?.toFloat(), "epub_metadata")
                }
            }

            // 2. Parse otherMetadata for Calibre-style series entries
            val otherMeta = metadata.otherMetadata
            // The first matching entry in the map's iteration order wins. A blank value is turned
            // into null by ifEmpty, so the search moves on to the next key.
            val seriesName =
                otherMeta.entries.firstNotNullOfOrNull { (key, value) ->
                    val lowerKey = key.lowercase()
                    // Keys are compared in lowercase, so "Calibre:Series" or any namespace ending
                    // in ":series" counts. "calibre:series_index" is not taken as a name because
                    // it ends in "_index".
                    if (lowerKey == "calibre:series" ||
                        lowerKey.endsWith(":series") ||
                        lowerKey == "series"
                    ) {
                        // extractString flattens list and map values before trimming. For example,
                        // {"value": " Dune "} becomes "Dune".
                        extractString(value)?.trim()?.ifEmpty { null }
                    } else null
                }
            if (seriesName != null) {
                // The index is searched only once a name exists. A missing or non-numeric index,
                // such as "two", leaves position null.
                val position =
                    otherMeta.entries.firstNotNullOfOrNull { (key, value) ->
                        val lowerKey = key.lowercase()
                        if (lowerKey == "calibre:series_index" ||
                            lowerKey.endsWith(":series_index") ||
                            lowerKey == "series_index"
                        ) {
                            extractString(value)?.trim()?.toFloatOrNull()
                        } else null
                    }
                // A name found here returns even with a null position, so the title and
                // description stages are never tried.
                return BookMatch(seriesName, position, "epub_metadata")
            }

            // 3. Fall back to parsing the title; matches are reported with source "epub_title"
            metadata.title?.let { title ->
                val wordToNumber = mapOf(
                    "one" to 1f, "two" to 2f, "three" to 3f, "four" to 4f, "five" to 5f,
                    "six" to 6f, "seven" to 7f, "eight" to 8f, "nine" to 9f, "ten" to 10f,
                    "first" to 1f, "second" to 2f, "third" to 3f, "fourth" to 4f, "fifth" to 5f
                )

                // Pattern: "Book Title (Series Name, 3)" or "(Series Name #3)"
                val parenPattern = Pattern.compile("\\(([^)]+?)\\s*[,#]\\s*(\\d+(?:\\.\\d+)?)\\)")
                // find() scans the whole title, so the parenthetical may appear anywhere. For
                // example, "Rhythm (Stormlight, 2)" gives "Stormlight" at 2.0. Names of two
                // characters or fewer are rejected below.
                val parenMatch = parenPattern.matcher(title)
                if (parenMatch.find()) {
                    val seriesPart = parenMatch.group(1)!!.trim()
                    val posNum = parenMatch.group(2)!!.toFloatOrNull()
                    if (seriesPart.length > 2) {
                        return BookMatch(seriesPart, posNum, "title_pattern").copy(source = "epub_title")
                    }
                }

                // Pattern: "Series Name #3 - Book Title"
                val hashPattern = Pattern.compile("^(.+?)\\s*[#]?(?<!\\d)(\\d{1,2})\\s*[-–—]\\s*.+")
                // The lookbehind keeps the one- or two-digit number from starting inside a longer
                // digit run. "Dune #3 - Children" gives "Dune" at 3, while "Year 2024 - X" fails
                // because neither "20" nor "24" fits.
                val hashMatch = hashPattern.matcher(title)
                if (hashMatch.find()) {
                    val seriesPart = hashMatch.group(1)!!.trim()
                    val posNum = hashMatch.group(2)!!.toFloatOrNull()
                    if (seriesPart.length > 2) {
                        return BookMatch(seriesPart, posNum, "title_pattern").copy(source = "epub_title")
                    }
                }

                // Pattern: "Series Name: Book Two: The Book Title"
                val numberPatternParts = wordToNumber.keys.joinToString("|")
                // The pattern is not anchored and is case-insensitive, so "Book Two" is found
                // anywhere inside a colon-separated part. It only accepts the spelled-out words
                // from wordToNumber.
                val bookNumPattern = Pattern.compile(
                    "book\\s+($numberPatternParts)",
                    Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                )
                // "Stormlight: Book Two: Words" splits into three trimmed parts. Part 1 matches,
                // so part 0, "Stormlight", becomes the series at 2.0.
                val colonParts = title.split(":").map { it.trim() }
                if (colonParts.size >= 2) {
                    for ((partIdx, part) in colonParts.withIndex()) {
                        val bookNumMatch = bookNumPattern.matcher(part)
                        if (bookNumMatch.find()) {
                            val bookNumWord = bookNumMatch.group(1)!!.lowercase()
                            val position = wordToNumber[bookNumWord]
                            // The series is normally the part before the "Book N" part. When "Book
                            // N" opens the title, the part after it is used instead.
                            val seriesPartCandidate =
                                if (partIdx > 0) colonParts[partIdx - 1]
                                else colonParts.getOrNull(partIdx + 1)
                            if (seriesPartCandidate != null) {
                                val cleanSeries = seriesPartCandidate.trim()
                                if (cleanSeries.isNotEmpty() && cleanSeries.length > 2) {
                                    return BookMatch(cleanSeries, position, "title_pattern").copy(source = "epub_title")
                                }
                            }
                        }
                    }
                }

                // Pattern: "Series Name, Book 3 - Book Title"
                val seriesNumPattern = Pattern.compile("^(.+?)\\s*[,#]\\s*(?:Book\\s*)?(\\d+(?:\\.\\d+)?)\\s*[-:–—]")
                // This pattern takes ":" as a separator, which the hash pattern does not. For
                // example, "Discworld, 12: Lords" reaches this stage and gives "Discworld" at
                // 12.0.
                val seriesNumMatch = seriesNumPattern.matcher(title)
                if (seriesNumMatch.find()) {
                    val seriesPart = seriesNumMatch.group(1)!!.trim()
                    val posNum = seriesNumMatch.group(2)!!.toFloatOrNull()
                    if (seriesPart.length > 2) {
                        return BookMatch(seriesPart, posNum, "title_pattern").copy(source = "epub_title")
                    }
                }

                // Pattern: "Book Title (Series Name, Book Three)"
                val parenBookPattern = Pattern.compile(
                    "\\(([^)]+?)\\s*,\\s*Book\\s+($numberPatternParts)\\)",
                    Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                )
                // Spelled-out positions inside parentheses land here, because the first
                // parenthesis pattern only accepts digits. "Eye (Wheel of Time, Book Three)" gives
                // "Wheel of Time" at 3.0.
                val parenBookMatch = parenBookPattern.matcher(title)
                if (parenBookMatch.find()) {
                    val seriesPart = parenBookMatch.group(1)!!.trim()
                    val bookNumWord = parenBookMatch.group(2)!!.lowercase()
                    val position = wordToNumber[bookNumWord]
                    if (seriesPart.length > 2) {
                        return BookMatch(seriesPart, position, "title_pattern").copy(source = "epub_title")
                    }
                }
            }

            // 4. Parse book description; matches are reported with source "epub_description"
            metadata.description?.let { descriptionRaw ->
                val description = descriptionRaw.take(4000)
                    .replace(Pattern.compile("<[^>]+>").toRegex(), " ")
                    .replace(Pattern.compile("&[^;]+;").toRegex(), " ")
                    .replace(Pattern.compile("\\s+").toRegex(), " ")

                // The description text is first cut to 4000 characters. HTML tags and entities
                // become spaces and whitespace runs collapse to one space, so the patterns below
                // see plain text.
                val wordToNum = mapOf(
                    "one" to 1f, "two" to 2f, "three" to 3f, "four" to 4f, "five" to 5f,
                    "six" to 6f, "seven" to 7f, "eight" to 8f, "nine" to 9f, "ten" to 10f,
                    "first" to 1f, "second" to 2f, "third" to 3f, "fourth" to 4f, "fifth" to 5f
                )
                val numPart = wordToNum.keys.joinToString("|")

                // Pattern: "[SERIES]: BOOK [number] : [title]"
                val bookPattern = Pattern.compile(
                    "((?-i)[A-Z][A-Z\\s&]+):\\s*BOOK\\s+($numPart|\\d+)",
                    Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                )
                // The series name must be a run of capitals, spaces or "&" followed by a colon.
                // The "BOOK" word itself still matches in any case.
                val bookMatch = bookPattern.matcher(description)
                if (bookMatch.find()) {
                    // Only the series part is case-sensitive: it is a run of capitals, so the
                    // sentence before it stays out ("Begin the epic THE WHEEL OF TIME: Book One"
                    // gives "THE WHEEL OF TIME").
                    val seriesPart = bookMatch.group(1)!!.trim()
                    val posStr = bookMatch.group(2)!!.lowercase()
                    // Digits such as "2" parse directly, and words are looked up in wordToNum. A
                    // token in neither form leaves position null.
                    val position = posStr.toFloatOrNull() ?: wordToNum[posStr]
                    if (seriesPart.length > 3) {
                        return BookMatch(seriesPart, position, "description_pattern").copy(source = "epub_description")
                    }
                }

                // Pattern: "book [number] in the [Series Name] series/trilogy/saga"
                val seriesPattern = Pattern.compile(
                    "(?:book\\s+)?($numPart|\\d+)(?:st|nd|rd|th)?\\s+(?:book\\s+)?in\\s+(?:the\\s+)?([^.]+?)\\s*(?:series|trilogy|saga)",
                    Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                )
                // For example, "the second book in the Farseer trilogy" captures "second" and
                // "Farseer", which gives position 2.0. The lazy name stops at the first "series",
                // "trilogy" or "saga" and cannot cross a period.
                val seriesMatch = seriesPattern.matcher(description)
                if (seriesMatch.find()) {
                    val posStr = seriesMatch.group(1)!!.lowercase()
                    val position = posStr.toFloatOrNull() ?: wordToNum[posStr]
                    // Any leading "the" left on the captured name is removed before the length
                    // check.
                    val seriesPart = seriesMatch.group(2)!!.trim()
                        .replace(Pattern.compile("^the\\s+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).toRegex(), "")
                    // Description names need more than three characters, where title names need
                    // more than two.
                    if (seriesPart.length > 3) {
                        return BookMatch(seriesPart, position, "description_pattern").copy(source = "epub_description")
                    }
                }
            }

            // Reached when no stage yields a name long enough.
            return null
        }

        /**
         * Flatten a Readium `otherMetadata` value to a plain string.
         * The value may be a string, a list, or a map
         * (for JSON objects like calibre:series objects).
         */
        private fun extractString(value: Any?): String? {
            // Lists give their first element as a string, and an empty list gives null.
            if (value == null) return null
            if (value is String) return value
            if (value is List<*>) return value.firstOrNull()?.toString()
            if (value is Map<*, *>) {
                // A map's "value" entry is preferred. If it is absent, the map's first value in
                // iteration order is used.
                val mapValue = value["value"]
                if (mapValue != null) return mapValue.toString()
                return value.values.firstOrNull()?.toString()
            }
            return value.toString()
        }

        /** Convert an Open Library result to a BookMatch with source "open_library". */
        private fun fromOpenLibrary(result: BookLookupResult?): BookMatch? {
            // A result without a series name gives a null match, while the caller still reports
            // SUCCESS.
            val series = result?.seriesName?.trim() ?: ""
            if (series.isEmpty()) return null
            // result is non-null here, since a non-empty series can only come from it. Its
            // seriesIndex is passed through unchanged.
            return BookMatch(series, result?.seriesIndex, "open_library")
        }
    }

    /** Search for a book using ISBN first (if available), then title+author. */
    suspend fun searchBook(isbn: String?, title: String, author: String): LookupResult {
        // Try ISBN first if available
        if (!isbn.isNullOrBlank()) {
            // Validate ISBN format: should be 10 or 13 characters
            val cleanedIsbn = isbn.uppercase().replace(Pattern.compile("[^0-9X]").toRegex(), "")
            // The ISBN is uppercased and everything except digits and "X" is dropped. For example,
            // "0-12-345678-x" becomes "012345678X", which has 10 characters and is sent. Any other
            // length only logs a warning and skips to the title search.
            if (cleanedIsbn.length !in setOf(10, 13)) {
                Log.w("BookLookupService", "Invalid ISBN format: $isbn")
                // Continue to title/author search
            } else {
                val isbnParams = mapOf("isbn" to cleanedIsbn)
                val isbnResult = bookLookupService.searchBook(isbnParams)
                // NO_MATCH falls through to the title search. NETWORK_ERROR returns at once
                // without a second request.
                when (isbnResult.status) {
                    LookupStatus.SUCCESS -> {
                        return LookupResult(fromOpenLibrary(isbnResult.result), LookupStatus.SUCCESS)
                    }
                    LookupStatus.NO_MATCH -> {
                        // ISBN not found, fall through to title/author
                    }
                    LookupStatus.NETWORK_ERROR -> {
                        return LookupResult(null, LookupStatus.NETWORK_ERROR)
                    }
                }
            }
        }

        // Fall back to title + author search
        if (title.isBlank()) {
            // A blank title returns NO_MATCH without calling the service, even after an ISBN that
            // found nothing.
            return LookupResult(null, LookupStatus.NO_MATCH)
        }

        val params = mutableMapOf<String, String>()
        // The title is cut to 100 characters and the author to 50 before being sent.
        params["title"] = title.take(100)
        // The "Unknown Author" placeholder is left out in any letter case, so the search runs on
        // the title alone.
        if (author.isNotBlank() && !author.equals("Unknown Author", ignoreCase = true)) {
            params["author"] = author.take(50)
        }

        val retryResult = bookLookupService.searchBook(params)
        // This when is an expression with no else branch, so these three statuses are all that
        // LookupStatus has.
        return when (retryResult.status) {
            LookupStatus.SUCCESS -> LookupResult(
                fromOpenLibrary(retryResult.result),
                LookupStatus.SUCCESS
            )
            LookupStatus.NO_MATCH -> LookupResult(null, LookupStatus.NO_MATCH)
            LookupStatus.NETWORK_ERROR -> LookupResult(null, LookupStatus.NETWORK_ERROR)
        }
    }
}
