/*
 * Connection settings: a server base URL plus an optional library id, username and password.
 */
package app.calibre.discovery

data class CalibreConfig(
    val baseUrl: String,
    val libraryId: String?,
    val username: String?,
    val password: String?,
)
