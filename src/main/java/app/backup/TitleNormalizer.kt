/*
 * Turns a title into a lowercase comparison key by stripping a trailing volume marker, a leading
 * article, punctuation and extra spaces, e.g. "The Hobbit, Vol. 2" becomes "hobbit".
 */
package app.backup

import java.util.Locale

object TitleNormalizer {
    val volumeSuffixPattern = "[\\s,]*(?:#\\d+|\\d+(?:\\.\\d+)?|book\\s*\\d+|vol\\.?\\s*\\w+|volume\\s*\\w+|part\\s*\\w+)\\s*$"
        .toRegex(RegexOption.IGNORE_CASE)
    val articlePattern = "^(the|a|an)\\s+".toRegex(RegexOption.IGNORE_CASE)

    fun normalize(name: String): String {
        var normalized = name.lowercase(Locale.ROOT)
        // If the whole name matches as a suffix, the unstripped form is kept, so "1984" stays
        // "1984" rather than becoming empty.
        normalized = normalized.replace(volumeSuffixPattern, "").ifBlank { normalized }
        normalized = normalized.replace(articlePattern, "")
        normalized = normalized.replace("[^a-z0-9\\s]".toRegex(), " ")
        normalized = normalized.replace("\\s+".toRegex(), " ")
        return normalized.trim()
    }
}
