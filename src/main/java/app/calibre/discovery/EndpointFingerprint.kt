/*
 * Carries what one endpoint probe saw: a classification, status line, text and hex samples, and
 * byte count.
 */
package app.calibre.discovery

data class EndpointFingerprint(
    val classification: String,
    val statusLine: String?,
    val asciiSample: String,
    val hexSample: String,
    val bytesRead: Int,
)
