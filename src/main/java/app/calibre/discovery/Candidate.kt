/*
 * One server address that a lookup can return: base URL, host, port and an IP that may be null.
 */
package app.calibre.discovery

data class Candidate(
    val baseUrl: String,
    val host: String,
    val port: Int,
    val ip: String?,
)
