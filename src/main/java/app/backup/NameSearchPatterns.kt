/*
 * Holds two required regexes plus optional validation regexes, expressions, tokens and a guard
 * flag.
 */
package app.backup

data class NameSearchPatterns(
    val mentionRegex: Regex,
    val snippetRegex: Regex,
    val validationRegexes: List<Regex> = emptyList(),
    val matchExpressions: List<String> = emptyList(),
    val tokens: List<String> = emptyList(),
    val requiresSingleTokenGuard: Boolean = false
)
