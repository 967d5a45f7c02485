/*
 * Pairs a base URL with the AuthScheme kind that belongs to it.
 */
package app.calibre.discovery

data class AlternativeOpdsEndpoint(
    val baseUrl: String,
    val kind: AuthScheme,
)
