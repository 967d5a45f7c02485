/*
 * Holds one session identifier string, with equality and copy from the data class.
 */
package app.session

data class SessionDetails(
    val sessionId: String,
)
