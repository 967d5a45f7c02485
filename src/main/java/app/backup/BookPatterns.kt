/*
 * Shared regexes, a stop-word set and a cache for finding capitalized names, honorific names,
 * quotes and relation phrases in text.
 */
package app.backup

import java.util.regex.Pattern

object BookPatterns {

    val cache = LruCache<Any>(32, 0.75f, true)

    val stopWords = setOf(
        "will", "may", "april", "june", "rose", "hope", "mark", "faith", "joy", "summer"
    )

    /**
     * Case-insensitive, so [A-Z] also accepts lowercase: "sir john" matches as well as "Sir John".
     */
    val titlePrefixPattern = Regex(
        "\\b(?:Lord|Lady|Ser|Sir|Dr|Captain|Commander|General|King|Queen|Prince|Princess|Professor)\\s+[A-Z][\\p{L}]+",
        RegexOption.IGNORE_CASE
    )

    val quotePattern = Regex("[\"“”]")

    /**
     * Needs two or more capitalized words in a row: "Mary Anne" matches, "Mary" alone does not.
     */
    private val capitalizedPhrasePattern =
        Pattern.compile("\\b[A-Z][\\p{L}]+(?:\\s+[A-Z][\\p{L}]+)+\\b")

    val capitalizedWordPattern = Regex("\\b[A-Z][\\p{L}]+\\b")
    val nonWordPattern = Regex("\\W+")
    val separatorPattern = Regex("[\\s\\-–—]+")

    /**
     * Matches linking phrases such as "was", ", the " or ", who ".
     */
    val relationPatterns = listOf(
        Regex("\\b(?:is|was|has been|appears)\\b", RegexOption.IGNORE_CASE),
        Regex(",\\s+(?:a|an|the)\\s+", RegexOption.IGNORE_CASE),
        Regex(",\\s+who\\s+", RegexOption.IGNORE_CASE)
    )
}
