package app.backup

/**
 * Utility class for scanning text for capitalized words (proper nouns, names, etc.)
 * Maintains the matching state using a Regex Matcher.
 */
class CapitalizedWordScanner(private val matcher: java.util.regex.Matcher) {

    /**
     * The sequence is lazy and advances the shared matcher, so it yields matches only once.
     */
    fun scan(): Sequence<String> = sequence {
        while (matcher.find()) {
            val token = matcher.group()?.trim() ?: continue
            if (token.length < 3) continue
            // Tokens under three characters and all-uppercase tokens such as "ABC" are skipped.
            if (!token.all { it.isUpperCase() }) {
                // Normalize accents (NFD -> NFC) and accept.
                val normalized = java.text.Normalizer.normalize(token, java.text.Normalizer.Form.NFC)
                yield(normalized)
            }
        }
    }
}
