package app.calibre.discovery

/** What an OPDS endpoint answered: its feed, a request for credentials, or a refusal of them. */
enum class AuthScheme {
    SUCCESS,
    AUTH_REQUIRED,
    AUTH_FAILED
}
